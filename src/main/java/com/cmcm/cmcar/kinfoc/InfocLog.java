/*
 * Appends tagged text records to two rotating files under the app's files directory, writing on a
 * background thread. log() queues a record on a locked list and wakes or starts the writer. The
 * writer drains the list one append at a time and waits on mSem when the list is empty. After an
 * idle period it exits, clearing mWriteThread under the instance lock that sendWriteLogMsg also
 * holds. Files are capped at MAX_FILE_SIZE and rotate between log.0 and log.1.
 */
package com.cmcm.cmcar.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class InfocLog {

    private static final String LogDirPath = "/infoc/log";
    private static final String LOG_FILE_NAME_FIRST = "log.0";
    private static final String LOG_FILE_NAME_SECOND = "log.1";
    /**
     * 0x80000 is 524288 bytes; a file at or above this size counts as full.
     */
    private static final long MAX_FILE_SIZE = 0x80000;
    /**
     * The writer waits this long, 30000 ms, for new work before it ends.
     */
    private static final long THREAD_RETAIN_TIME = 1000 * 30;
    /**
     * Each record is the time, table name and data, split by the literal separator and ended by a
     * newline.
     */
    private static final String LOG_FMT = "%s!@#$#@!%s!@#$#@!%s\n";

    /**
     * Used only as a monitor: the writer waits on it and sendWriteLogMsg notifies it.
     */
    private static final byte[] mSem = new byte[1];

    private static InfocLog mInstance = new InfocLog();

    private String filesDirPath;
    /**
     * Used only from writeDataToFile, which runs on the writer thread.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Thread mWriteThread = null; // 写入日志的线程
    private Runnable mRunnable = new Runnable() {
        public void run() {
            for (;;) {
                // 获取缓存在list里的日志内容
                LogItem logInfo = getItemFromList();
                // When the queue is empty, the writer waits until notified or until 30 s pass,
                // then looks once more.
                if (logInfo == null) {
                    waitForNewWrite();
                    logInfo = getItemFromList();
                }

                // Still empty after waiting, so the thread ends. The next sendWriteLogMsg() starts
                // a new one: the last look and the end are made under its lock.
                if (logInfo == null) {
                    synchronized (InfocLog.this) {
                        logInfo = getItemFromList();
                        if (logInfo == null) {
                            mWriteThread = null;
                            return;
                        }
                    }
                }

                writeDataToFile(logInfo);
            }
        }
    };
    /**
     * The cached target file. It is cleared when it reaches MAX_FILE_SIZE, so getLogFile chooses a
     * file or rotates again.
     */
    private File mCurrentLogFile = null;

    private InfocLog() {
    }

    /**
     * 写入日志到log文件
     */
    public static void log(Context ctx, String tableName, String data) {
        // A null or empty table name or data is dropped without queuing.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(data)) {
            // 缓存日志
            synchronized (mInstance.mLogItemList) {
                LogItem logItem = new LogItem();
                logItem.tableName = tableName;
                logItem.data = data;
                mInstance.mLogItemList.addLast(logItem);
            }

            // The path is taken from the first caller's Context and kept for all later writes;
            // getLogFile builds the log directory from it.
            if (TextUtils.isEmpty(mInstance.filesDirPath)) {
                mInstance.filesDirPath = ctx.getFilesDir().getAbsolutePath();
            }

            // 写文件从副线程做
            mInstance.sendWriteLogMsg();
        }
    }

    /**
     * Synchronized on the instance, so this check of mWriteThread cannot interleave with the
     * writer's final empty check and exit. The notify then wakes a writer that is already waiting.
     */
    public synchronized void sendWriteLogMsg() {
        if (mWriteThread == null || !mWriteThread.isAlive()) {
            mWriteThread = new Thread(mRunnable, "InfocLog:writeThread");
            mWriteThread.start();
        }
        synchronized (mSem) {
            mSem.notifyAll();
        }
    }

    /**
     * First-in, first-out queue of pending records; every access locks the list itself.
     */
    private final LinkedList<LogItem> mLogItemList = new LinkedList<LogItem>();

    private LogItem getItemFromList() {
        LogItem item = null;
        synchronized (mLogItemList) {
            if (!mLogItemList.isEmpty()) {
                item = mLogItemList.remove();
            }
        }
        return item;
    }

    private void waitForNewWrite() {
        synchronized (mSem) {
            try {
                mSem.wait(THREAD_RETAIN_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the file in append mode for each record and closes it afterwards. A failed write is
     * printed and the record is not retried.
     */
    private void writeDataToFile(LogItem logInfo) {
        File logFile = getLogFile();
        if (logFile != null) {
            String time = mDateFormat.format(new Date());

            String log = String.format(LOG_FMT, time, logInfo.tableName, logInfo.data);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(logFile, true);
                fileOutputStream.write(log.getBytes());
                fileOutputStream.flush();
                long length = logFile.length();
                // Size is checked after the write, so a file can end a little over 524288 bytes;
                // the next record then chooses a file again.
                if (length >= MAX_FILE_SIZE) {
                    mCurrentLogFile = null;
                }
            } catch (Exception error) {
                error.printStackTrace();
            } finally {
                closeOutputStream(fileOutputStream);
            }
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the cached file while it is writable. Otherwise it makes sure <files>/infoc/log
     * exists and chooses a file, or returns null if the directory cannot be created.
     */
    private File getLogFile() {
        File file = null;
        if (mCurrentLogFile != null && mCurrentLogFile.canWrite()) {
            file = mCurrentLogFile;
        } else {
            String logDir = mInstance.filesDirPath + InfocLog.LogDirPath;
            boolean isValid = parentDirsExist(logDir);
            if (isValid) {
                mCurrentLogFile = getRightLogFile(logDir);
                file = mCurrentLogFile;
            } else {
                file = null;
            }
        }
        return file;
    }

    private boolean parentDirsExist(String dirPath) {
        boolean exist = false;
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            if (file.exists()) {
                exist = true;
            } else {
                exist = file.mkdirs();
            }
        }
        return exist;
    }

    /**
     * Picks log.0 while it is under the cap, else log.1. When both are full, log.0 is deleted,
     * log.1 is renamed to log.0, and a new empty log.1 is returned. For example, log.0 at 524300
     * bytes and log.1 at 524290 bytes leaves the old log.1 content in log.0.
     */
    private File getRightLogFile(String logDir) {
        File firstLogFile = new File(logDir, LOG_FILE_NAME_FIRST);
        boolean isFirstFileValid = isLogFileValid(firstLogFile);

        File rightLogFile = null;
        if (isFirstFileValid) {
            rightLogFile = firstLogFile;
        } else {
            rightLogFile = new File(logDir, LOG_FILE_NAME_SECOND);
            boolean isSecondeFileValid = isLogFileValid(rightLogFile);
            if (!isSecondeFileValid) {
                if (isFileOverSize(firstLogFile) && isFileOverSize(rightLogFile)) {
                    firstLogFile.delete();
                    rightLogFile.renameTo(firstLogFile);
                    try {
                        rightLogFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        rightLogFile = null;
                    }
                }
            }
        }

        return rightLogFile;
    }

    private boolean isFileOverSize(File file) {
        return file != null && file.exists() && (file.length() >= MAX_FILE_SIZE);
    }

    /**
     * Creates the file if it is missing. Valid means the file exists and is under the cap; a
     * failed create gives false.
     */
    private boolean isLogFileValid(File file) {
        boolean valid = false;
        if (file != null) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return valid;
                }
            }
            if (file.exists()) {
                long length = file.length();
                if (length < MAX_FILE_SIZE) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * One queued record: a table name and its data.
     */
    static class LogItem {
        String tableName;
        String data;
    }
}

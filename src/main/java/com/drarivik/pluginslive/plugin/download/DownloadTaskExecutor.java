/*
 * Downloads each item of a DownloadTask in turn on one worker thread, resuming partial files with
 * HTTP Range requests. execute starts the thread, which takes items from the task until none
 * remain or one fails. performDownloadItem retries a single item with pauses, downloadFile makes
 * one HTTP attempt and streams bytes to disk through copyStream, and processDownloadItemResult
 * decides whether to move on. The task's cancel flag is the shared state: cancelDownloadTask sets
 * it, and the retry loop, the copy loop and the result check all read it, while progress and
 * outcome go out through the task's callbacks.
 */
package com.drarivik.pluginslive.plugin.download;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.util.NetworkUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTaskExecutor {

    /**
     * 最小进度刷新间隔
     */
    private static final int MIN_REFRESH_PROGRESS_INTERVAL = 300;
    /**
     * Status 416 means the requested Range start lies at or past the end of the resource;
     * downloadFile uses it to tell a complete local file from a stale partial one.
     */
    private static final int HTTP_CODE_REQUEST_RANGE_NOT_SATIFIABLE = 416;

    private final DownloadTask mDownloadTask;
    /**
     * Null until execute starts the worker; execute uses it to run only once, and
     * cancelDownloadTask uses it to decide whether there is a thread to interrupt.
     */
    private Thread mTaskThread;

    public DownloadTaskExecutor(DownloadTask downloadTask) {
        mDownloadTask = downloadTask;
        // Clears any cancel request left on the task, so a task that was cancelled before can
        // download again.
        mDownloadTask.resetRequestCancel();
    }

    /**
     * Once a call has started the thread, later calls return at once. On an unsuitable network it
     * reports error 301 on the next item, without moving on from it, and starts no thread.
     */
    public void execute() {
        if (mTaskThread != null) {
            return;
        }
        if (!mDownloadTask.canDownloadInCurNetwork()) {
            DownloadItem downloadItem = mDownloadTask.peekNextDownloadItem();
            downloadItem.setException(new DownloadException(DownloadException.ERROR_TYPE_NETWORK_NOT_AVAILABLE, "Network not available!"));
            mDownloadTask.onError(downloadItem);
            return;
        }
        
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mDownloadTask.onStart();
                DownloadItem downloadItem;
                do {
                    // A null item means every item has been handled, so onSuccess is reported
                    // exactly once; otherwise the loop goes on only while
                    // processDownloadItemResult returns true, so the first failed item ends the
                    // whole task.
                    downloadItem = mDownloadTask.getNextDownloadItem();
                    if (downloadItem == null) {
                        mDownloadTask.onSuccess();
                        break;
                    }
                    performDownloadItem(downloadItem);
                }while(processDownloadItemResult(downloadItem));
            }
        });
        mTaskThread.start();
    }
    
    public void cancelDownloadTask() {
        // The flag is set first, so a worker woken from its pause sees it.
        mDownloadTask.requestCancel();
        if (mTaskThread != null) {
            mTaskThread.interrupt();
        }
    }
    
    /**
     * Each failed attempt stores its error on the item instead of throwing, so the last error is
     * the one onError sees; a changed network skips the attempt but still counts it. Example with
     * a maximum of 3: attempts at retry counts 0, 1 and 2 fail, pausing 1000, 2000 and 3000 ms,
     * and the count reaches 3 and ends the loop.
     */
    private void performDownloadItem(DownloadItem downloadItem){ 
        while(downloadItem.getRetryTimes() < downloadItem.getMaxRetryTimes() && !mDownloadTask.isRequestCancel()){
            
            if (mDownloadTask.canDownloadInCurNetwork()) {
                try {
                    downloadFile(downloadItem);
                } catch (Exception e) {
                    downloadItem.setException(DownloadException.parseException(e));
                }
            }else {
                downloadItem.setException(new DownloadException(DownloadException.ERROR_TYPE_NETWORK_CHANGED, "network changed"));
            }
            
            if (mDownloadTask.isRequestCancel() || downloadItem.hadFinishDownload()) {
                break;
            }
            
            try {
                // An interrupt from cancelDownloadTask cuts this pause short; the count is still
                // incremented, and the loop condition then sees the cancel flag and exits.
                Thread.sleep(getRetrySleepTime(downloadItem));
            } catch (InterruptedException e) {
            }
            downloadItem.incrementRetryTimes();
        }

        // Cancel overrides whatever error the last attempt left, so listeners see the user-cancel
        // type.
        if (mDownloadTask.isRequestCancel()) {
            downloadItem.setException(new DownloadException(DownloadException.ERROR_TYPE_USER_CANCEL, "User Cancel"));
        }
    }

    /**
     * Returns true to go on to the next item. An unfinished item or a cancel reports onError and
     * stops. For a finished item, any exception from onItemSuccess is recorded as a checksum error
     * and the saved file is deleted, so a later run downloads it from byte 0.
     */
    private boolean processDownloadItemResult(DownloadItem downloadItem) {
        boolean keepDownload = false;
        if (!downloadItem.hadFinishDownload() || mDownloadTask.isRequestCancel()) {
            mDownloadTask.onError();
            return keepDownload;
        }

        try {
            mDownloadTask.onItemSuccess();
            mDownloadTask.onProgress();
            keepDownload = true;
        } catch (Exception e) {
            PluginsLive.printLog("onItemSuccess error", e);
            downloadItem.setException(new DownloadException(DownloadException.ERROR_TYPE_ERROR_FILE_CHECK_SUM, e.getMessage()));
            new File(downloadItem.getSaveFilePath()).delete();
            mDownloadTask.onError();
        }
        
        return keepDownload;
    }

    /**
     * The length of the file already on disk becomes the resume offset. Example: 4096 bytes on
     * disk sends "Range: bytes=4096-", and no file sends "bytes=0-".
     */
    private void downloadFile(DownloadItem downloadItem) throws Exception {
        boolean isAppend = false;
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File saveFile = new File(downloadItem.getSaveFilePath());

        if (saveFile.exists()) {
            downloadItem.setHadDownloadedSize(saveFile.length());
        } else {
            downloadItem.setHadDownloadedSize(0);
        }

        // If the local file already covers the known size, the attempt ends without any request.
        if (downloadItem.hadFinishDownload()) {
            return;
        }

        try {
            URL url = new URL(downloadItem.getUrl());
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setRequestProperty("Range", String.format("bytes=%s-", downloadItem.getHadDownloadedSize()));
            int respCode = httpConn.getResponseCode();
            long totalSize = getTotalSize(httpConn);
            // A total read from Content-Range means the server honoured the Range header;
            // otherwise it is -1 and the body is treated as the whole file.
            boolean isSupportRange = totalSize > 0;
            
            if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_PARTIAL) {
                // On 416 with a known total, a local file that already matches the total ends the
                // attempt with no error; otherwise the file is deleted so the next retry starts
                // from byte 0, and this attempt still fails with the HTTP code error.
                if (respCode == HTTP_CODE_REQUEST_RANGE_NOT_SATIFIABLE && isSupportRange) {
                    downloadItem.setFileSize(totalSize);
                    if (downloadItem.hadFinishDownload()) { // 已经下载完成
                        return;
                    }else {
                        saveFile.delete();
                    }
                }
                throw new DownloadException(DownloadException.ERROR_TYPE_ERROR_HTTP_CODE, "code=" + respCode);
            }
            
            if (isSupportRange) {
                downloadItem.setFileSize(totalSize);
                // Bytes are appended only when a partial file exists; a fresh file is created
                // otherwise.
                isAppend = saveFile.exists();
            }else {
                // Without range support the whole file is sent, so the count restarts at 0 and
                // isAppend stays false, overwriting the file; an unknown content length of -1 is
                // rejected below.
                downloadItem.setHadDownloadedSize(0);
                downloadItem.setFileSize(httpConn.getContentLength());
            }
            
            if (downloadItem.getFileSize() < 0) {
                throw new DownloadException(DownloadException.ERROR_TYPE_OTHERS, "fail to fetch file size!");
            }

            fos = new FileOutputStream(saveFile, isAppend);
            byte[] buffer = createBuffer();
            int len = 0;
            inputStream = httpConn.getInputStream();
            
            long statTime = System.currentTimeMillis();
            mDownloadTask.onProgress();
            // copyStream returns -1 at end of stream, which ends the loop. Progress is reported
            // once before the first read and then at most about every 300 ms. A cancel breaks out
            // only after the current chunk has been written and counted.
            while ((len = copyStream(inputStream, fos, buffer)) > 0) {
                downloadItem.setHadDownloadedSize(downloadItem.getHadDownloadedSize() + len);
                if (mDownloadTask.isRequestCancel()) {
                    break;
                }else if (System.currentTimeMillis() - statTime > MIN_REFRESH_PROGRESS_INTERVAL) {
                    statTime = System.currentTimeMillis();
                    mDownloadTask.onProgress();
                }
            }
            fos.flush();
        } finally {
            closeSilent(inputStream);
            closeSilent(fos);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        
    }
    
    /**
     * Read failures become a network IO error and write failures a local IO error, so callers can
     * tell them apart. Returns the chunk size, or -1 at end of stream.
     */
    private int copyStream(InputStream in, OutputStream out, byte[] buffer) throws Exception {
        int len = 0;
        try {
            len = in.read(buffer);
        } catch (IOException e) {
            throw new DownloadException(DownloadException.ERROR_TYPE_NETWORK_IO_EXCEPTION, e.getMessage());
        }
        if (len > 0) {
            try {
                out.write(buffer, 0, len);
            } catch (IOException e) {
                throw new DownloadException(DownloadException.ERROR_TYPE_LOCAL_IO_EXCEPTION, e.getMessage());
            }
        }
        return len;
    }
    
    /**
     * Falls back to a 1 KB buffer if the preferred size cannot be allocated.
     */
    private byte[] createBuffer() {
        byte[] buffer = null;
        int size = getBufferSize();
        try {
            buffer = new byte[size];
        }catch (OutOfMemoryError e) {
            buffer = new byte[1024];
        }
        return buffer;
    }
    
    private int getBufferSize() {
        return NetworkUtil.isWiFiNetwork(PluginsLive.getContext()) ? 10 * 1024 : 2 * 1024;
    }

    /**
     * Pause before the next retry: 1000, 2000 or 3000 ms for retry counts 0, 1 and 2, and 2000 ms
     * for any other count.
     */
    private int getRetrySleepTime(DownloadItem downloadItem) {
        int[] sleepTime = new int[] {
                1000,2000,3000};
        int retryTime = downloadItem.getRetryTimes();
        return (retryTime >= 0 && retryTime < sleepTime.length ? sleepTime[retryTime] : 2000);
    }
    
    /**
     * Takes the text after "/" in Content-Range; "bytes 4096-9999/10000" gives 10000. A missing
     * header, a "*" total or any parse failure leaves -1.
     */
    private long getTotalSize(HttpURLConnection httpconn) {
        long size = -1;
        String rangeInfo = httpconn.getHeaderField("Content-Range");
        String sizeInfo = null;
        try {
            if (rangeInfo != null) {
                sizeInfo = rangeInfo.substring(rangeInfo.indexOf("/") + 1);
            }
            if (sizeInfo != null) {
                size = Integer.parseInt(sizeInfo);
            }
        } catch (Exception e) {
        }
        return size;
    }
    
    /**
     * Close errors are only printed, so cleanup in a finally block never hides the download's own
     * exception.
     */
    private void closeSilent(Closeable closeable){
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

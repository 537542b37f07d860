/*
 * Runs a plugin download as a blocking call: it starts the download through DownloadUtil, then
 * waits on a Lock with the given timeout. The success and error callbacks store a Result and
 * release the lock; if no Result exists after the wait, the run counts as a timeout. Each finished
 * item is verified and moved from its temp file to its final path inside a callback. isRunning and
 * mResult are set by the callbacks and read by the waiting caller, and isRunning also gates
 * progress forwarding.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.common.Lock;
import com.drarivik.pluginslive.plugin.download.DownloadListener;
import com.drarivik.pluginslive.plugin.download.DownloadTaskExecutor;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

import java.io.File;
import java.util.List;

/**
 * 下载环节
 */
public class DownloadProcess {

    private DownloadTaskExecutor mTaskExecutor;
    /**
     * Cleared only after mResult is set, so a caller that sees it false finds the result.
     */
    private volatile boolean isRunning = false;
    private Result mResult = null;

    public static interface Listener {
        void onProgress(int cent);
    }

    public Result downloadPlugin(List<PluginItemBean> downloadInfoList,
            boolean wifiOnly, final Listener listener, long timeout) {
        // A null list returns CODE_NO_DOWNLOAD without starting anything; an empty list is still
        // handed to DownloadUtil.
        if (downloadInfoList == null) {
            return new Result(Result.CODE_NO_DOWNLOAD);
        }

        isRunning = true;
        final Lock lock = new Lock();
        long startTimeMs = System.currentTimeMillis();

        // 开始下载
        mTaskExecutor = DownloadUtil.startDownload(downloadInfoList, wifiOnly, new DownloadListener() {

            @Override
            public void onStart() {
                // Goes through this listener's onProgress so the isRunning gate applies.
                onProgress(0);
            }

            @Override
            public void onSuccess() {
                // Reported before isRunning is cleared, so the final 100 still reaches the
                // listener.
                onProgress(100);

                mResult = new Result(Result.CODE_SUCCESS);
                isRunning = false;
                lock.releaseLock();
            }

            @Override
            public void onItemSuccess(String downloadPath) throws Exception {
                // The temp file must pass verification before it is moved to its final path; any
                // exception propagates out of this callback.
                File downloadFile = DownloadUtil.buildUpgradeTempFile(downloadPath);
                DownloadUtil.verifyDownloadedFileValid(downloadFile, downloadPath);
                UpgradeUtil.moveFileToDest(downloadFile, downloadPath);
            }

            @Override
            public void onProgress(int cent) {
                // 已经失败后不再回调
                if (isRunning && listener != null) {
                    listener.onProgress(cent);
                }
            }

            @Override
            public void onError(String downloadKey, short errorCode, String errorMsg) {
                PluginsLive.printLog("onError downloadKey : " + downloadKey
                        + " errCode : " + errorCode + " errMsg : " + errorMsg);
                // The error message becomes the detail and is kept as is; the switch below adds
                // timing only for success or timeout.
                mResult = new Result(errorCode, errorMsg);
                isRunning = false;
                lock.releaseLock();
            }
        });

        // 进入等待
        if (isRunning) {
            lock.waitLock(timeout);
        }

        // No result after the wait means neither callback fired in time, so the task is cancelled
        // and the result becomes a timeout.
        if (mResult == null) {
            cancel();
            mResult = new Result(Result.CODE_DOWNLOAD_TIMEOUT);
        }

        switch (mResult.code) {
            case Result.CODE_DOWNLOAD_TIMEOUT:
            case Result.CODE_SUCCESS:
                // 计算下载耗时
                long costTimeMs = System.currentTimeMillis() - startTimeMs;
                // For example, success 1500 ms after start gives the detail "cost=1500ms".
                mResult.detail = String.format("cost=%dms", costTimeMs);
                break;
        }

        return mResult;
    }

    public boolean isFinished() {
        return !isRunning;
    }

    public void cancel() {
        if (mTaskExecutor != null) {
            mTaskExecutor.cancelDownloadTask();
            // Cleared so that a second cancel does nothing.
            mTaskExecutor = null;
        }
    }

    /**
     * 下载结果
     */
    public static class Result {
        public static final short CODE_SUCCESS = 399;
        public static final short CODE_NO_DOWNLOAD = 300;
        public static final short CODE_DOWNLOAD_TIMEOUT = 309;

        private short code;
        private String detail;

        private Result(short code) {
            this.code = code;
        }

        private Result(short code, String detail) {
            this.code = code;
            this.detail = detail;
        }

        public short getCode() {
            return code;
        }

        public String getDetail() {
            return detail;
        }
    }
}

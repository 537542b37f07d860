/*
 * Tracks a non-empty list of DownloadItems that are fetched one after another, with a cursor that
 * getNextDownloadItem advances from -1. It relays events to an optional DownloadListener, using
 * the item under the cursor. It also decides from the current network type whether downloading is
 * allowed, and holds a cancel flag whose accessors are synchronized. onProgress indexes the list
 * directly, so the cursor must already be on a valid item or it throws IndexOutOfBoundsException.
 */
package com.drarivik.pluginslive.plugin.download;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.util.NetworkUtil;

import java.util.List;

public class DownloadTask {
    private List<DownloadItem> mDownloadList = null;
    private DownloadListener mDownloadListener = null;

    private boolean mCanDownloadInMobileNetwork = false;

    /**
     * A value of -1 means no item has started yet. It moves past the last index once the list is
     * exhausted, and getCurDownloadInfo then returns null.
     */
    private int mCurDownloadingTaskIndex = -1;

    /**
     * Accessed only through the synchronized methods below, so a cancel requested on one thread is
     * seen by another.
     */
    private boolean mRequestCancel = false;

    public DownloadTask(List<DownloadItem> downloadList, DownloadListener listener) {
        this(downloadList, listener, false);
    }

    public DownloadTask(List<DownloadItem> downloadList, DownloadListener listener, boolean canDownloadInMobileNetwork) {
        // 下载列表为空保护
        if (downloadList == null || downloadList.isEmpty()) {
            throw new IllegalArgumentException("Download tasks can not be empty");
        }

        // The caller's list is kept by reference, so later changes to it change what this task
        // downloads.
        mDownloadList = downloadList;
        mDownloadListener = listener;
        mCanDownloadInMobileNetwork = canDownloadInMobileNetwork;
    }

    synchronized void requestCancel() {
        mRequestCancel = true;
    }

    synchronized boolean isRequestCancel() {
        return mRequestCancel;
    }

    synchronized void resetRequestCancel() {
        mRequestCancel = false;
    }

    void onStart() {
        if (mDownloadListener != null) {
            mDownloadListener.onStart();
        }
    }

    void onProgress() {
        if (mDownloadListener != null) {
            // 这一批文件的总下载进度
            float totalProgress = mCurDownloadingTaskIndex + mDownloadList.get(mCurDownloadingTaskIndex).getDownloadProgress();
            // 换成百分比
            int progress = (int) ((totalProgress / mDownloadList.size()) * 100f);
            // Example: with 4 items, the cursor at 1 and the current item at 0.5, totalProgress is
            // 1.5 and progress is (1.5 / 4) * 100, truncated to 37. Infinity from a zero-size item
            // casts to Integer.MAX_VALUE and is capped here, while NaN casts to 0.
            if (progress > 100) {
                progress = 100;
            }
            mDownloadListener.onProgress(progress);
        }
    }

    void onError() {
        // Does nothing when the cursor is off the list, because getCurDownloadInfo then returns
        // null.
        DownloadItem curItem = getCurDownloadInfo();
        onError(curItem);
    }

    void onItemSuccess() throws Exception {
        DownloadItem curItem = getCurDownloadInfo();
        if (mDownloadListener != null && curItem != null) {
            PluginsLive.printLog("onItemSuccess " + curItem.getUrl());
            mDownloadListener.onItemSuccess(curItem.getDownloadKey());
        }
    }

    void onError(DownloadItem downloadItem) {
        if (mDownloadListener != null && downloadItem != null) {
            // An item that failed with no recorded exception is reported as 308 with the message
            // "null exception".
            DownloadException exception = downloadItem.getException();
            if (exception == null) {
                mDownloadListener.onError(downloadItem.getDownloadKey(), DownloadException.ERROR_TYPE_OTHERS, "null exception");
            } else {
                mDownloadListener.onError(downloadItem.getDownloadKey(), exception.getErrorType(), exception.getErrorMsg());
            }
        }
    }

    void onSuccess() {
        if (mDownloadListener != null) {
            mDownloadListener.onSuccess();
        }
    }

    DownloadItem getCurDownloadInfo() {
        if (mCurDownloadingTaskIndex >= 0 && mCurDownloadingTaskIndex < mDownloadList.size()) {
            return mDownloadList.get(mCurDownloadingTaskIndex);
        }

        return null;
    }

    /**
     * 判断当前网络是否允许下载
     *
     * @return 是否能下载
     */
    boolean canDownloadInCurNetwork() {
        // WiFi always allows downloading, 2G, 3G and 4G allow it only when
        // mCanDownloadInMobileNetwork is set, and any other type, including no network, returns
        // false.
        final byte netWorkType = NetworkUtil.getNetworkType(PluginsLive.getContext());
        final boolean isWifi = (netWorkType == NetworkUtil.NETWORK_WIFI); // 是否为Wifi网络
        final boolean isMobile = ((netWorkType == NetworkUtil.NETWORK_2G)
                || (netWorkType == NetworkUtil.NETWORK_3G)
                || (netWorkType == NetworkUtil.NETWORK_4G)); // 是否为数据网络

        return (isWifi || (isMobile && mCanDownloadInMobileNetwork));

    }

    /**
     * 下一个要下载的文件信息
     *
     * @return
     */
    DownloadItem getNextDownloadItem() {
        // The cursor advances even past the end, so after the first null return further calls keep
        // returning null and peekNextDownloadItem does too.
        ++mCurDownloadingTaskIndex;
        return getCurDownloadInfo();
    }

    /**
     * The item getNextDownloadItem would return, without moving on to it.
     */
    DownloadItem peekNextDownloadItem() {
        // Leaves the cursor unchanged; for example, with the cursor at -1 it returns the first
        // item.
        int next = mCurDownloadingTaskIndex + 1;
        return next < mDownloadList.size() ? mDownloadList.get(next) : null;
    }
}

/*
 * Holds one file's download state: the source URL, the save path, a key reported to listeners, the
 * total and downloaded byte counts, retry counters and the last DownloadException. The setters for
 * downloaded size and exception are package-private, so only code in the download package updates
 * them.
 */
package com.drarivik.pluginslive.plugin.download;

public class DownloadItem {


    private String mUrl;

    private String mSaveFilePath;

    private long mFileSize = 0;// 文件大小
    private long mHadDownloadedSize = 0; // 已下载大小

    private int mRetryTimes = 0;

    /**
     * This value is fixed at 3 with no setter, and incrementRetryTimes does not compare against
     * it.
     */
    private int mMaxRetryTimes = 3;

    private DownloadException mException;

    private String mDownloadKey;


    public DownloadItem(String url, String saveFilePath, String downloadKey) {
        mUrl = url;
        mSaveFilePath = saveFilePath;
        mDownloadKey = downloadKey;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    public float getDownloadProgress() {
        // If mFileSize is still 0, the float division gives NaN or Infinity instead of throwing.
        // Example: 512 of 2048 bytes gives 0.25.
        return mHadDownloadedSize * 1.0f / mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getHadDownloadedSize() {
        return mHadDownloadedSize;
    }

    void setHadDownloadedSize(long downloadedSize) {
        mHadDownloadedSize = downloadedSize;
    }

    public String getDownloadKey() {
        return mDownloadKey;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public void incrementRetryTimes() {
        ++mRetryTimes;
    }

    public boolean hadFinishDownload(){
        // A size of 0 never counts as finished, so an item whose size was never set is not treated
        // as done.
        return mFileSize == mHadDownloadedSize && mFileSize > 0;
    }

    void setException(DownloadException exception) { // 尽量减少对外暴露该方法，放同包内使用
        mException = exception;
    }

    public DownloadException getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "Url:" + mUrl;
    }
}

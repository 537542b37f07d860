/*
 * Batch download callbacks; errors and item successes carry the item's download key, and
 * onItemSuccess may throw.
 */
package com.drarivik.pluginslive.plugin.download;

public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onError(String downloadKey, short errorType, String errorMsg);

    void onItemSuccess(String downloadKey) throws Exception;

    void onSuccess();
}

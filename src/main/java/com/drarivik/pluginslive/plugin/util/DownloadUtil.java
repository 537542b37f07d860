/*
 * Maps plugin records to download addresses and local files, and checks those files. Each plugin's
 * downloadKey names its files inside a plugins folder under the app's files directory: the key
 * plus ".tmp" for batch downloads, "SingleDL-" plus the key plus ".tmp" for single downloads, and
 * the bare key for the final file. startDownload builds one DownloadItem per plugin and starts an
 * executor. verifyDownloadedFileValid checks the MD5 carried in the key, then extracts the file in
 * place and checks its signature. isFinalFileValid compares the final file's MD5 with the record.
 */
package com.drarivik.pluginslive.plugin.util;

import android.text.TextUtils;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.download.DownloadItem;
import com.drarivik.pluginslive.plugin.download.DownloadListener;
import com.drarivik.pluginslive.plugin.download.DownloadTask;
import com.drarivik.pluginslive.plugin.download.DownloadTaskExecutor;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {

    private static final String PLUGIN_DOWNLOAD_PREFIX = "http://plugins001.update.example/3/";

    /**
     * The path fans out by id, then the first MD5 character, the first two, then the full MD5: id
     * 7 with MD5 "ab12..." gives prefix + "7/a/ab/ab12...". A missing MD5 or one shorter than 2
     * characters gives an empty URL.
     */
    private static String makeDownloadUrl(PluginItemBean bean) {
        String downloadUrl = "";

        // 部分插件MD5可能为空
        if (!TextUtils.isEmpty(bean.getMd5()) && bean.getMd5().length() >= 2) {
            int id = bean.getId();
            String md5 = bean.getMd5();
            downloadUrl = PLUGIN_DOWNLOAD_PREFIX + id + File.separator
                    + md5.substring(0, 1) + File.separator
                    + md5.substring(0, 2) + File.separator
                    + md5;
        }
        return downloadUrl;
    }

    /**
     * start plugins download and get download executor
     */
    public static DownloadTaskExecutor startDownload(List<PluginItemBean> beans,
                                                     boolean canDownloadOverNonWifi,
                                                     DownloadListener listener) {
        // Items keep the order of the beans, and the executor is returned after execute so the
        // caller keeps a handle on the running task.
        List<DownloadItem> infos = new ArrayList<DownloadItem>(beans.size());
        for (PluginItemBean bean : beans) {
            String downloadKey = bean.getDownloadKey();
            String savePath = buildUpgradeTempFile(downloadKey).getAbsolutePath();
            String downloadUrl = makeDownloadUrl(bean);
            DownloadItem info = new DownloadItem(downloadUrl, savePath, downloadKey);
            info.setFileSize(bean.getSize());
            infos.add(info);
        }
        DownloadTask task = new DownloadTask(infos, listener, canDownloadOverNonWifi);
        DownloadTaskExecutor executor = new DownloadTaskExecutor(task);
        executor.execute();
        return executor;
    }

    public static DownloadTaskExecutor startDownload(PluginItemBean bean,
                                                     boolean canDownloadOverNonWifi,
                                                     DownloadListener listener) {
        String downloadKey = bean.getDownloadKey();
        // The single-download temp name differs from the batch one, so a lone download and a batch
        // download of the same key write to different files.
        String savePath = buildSingleDownloadTempFile(downloadKey).getAbsolutePath();
        String downloadUrl = makeDownloadUrl(bean);
        DownloadItem item = new DownloadItem(downloadUrl, savePath, downloadKey);
        item.setFileSize(bean.getSize());

        List<DownloadItem> items = new ArrayList<DownloadItem>(1);
        items.add(item);
        DownloadTask task = new DownloadTask(items, listener, canDownloadOverNonWifi);
        DownloadTaskExecutor executor = new DownloadTaskExecutor(task);
        executor.execute();
        return executor;
    }

    /**
     * 判断本地插件文件是否有效
     */
    public static boolean isFinalFileValid(PluginItemBean item) {
        // A record without an MD5 is always treated as needing a download, even when a final file
        // exists.
        if (TextUtils.isEmpty(item.getMd5())) {
            return false;
        }
        File finalFile = buildUpgradeFinalFile(item);
        // getFileMD5 returns null for a missing file, and null never equals the non-empty MD5
        // checked above, so a missing file counts as invalid.
        final String fileMd5 = Md5Util.getFileMD5(finalFile);
        return TextUtils.equals(item.getMd5(), fileMd5);
    }

    public static void verifyDownloadedFileValid(File downloadFile, String downloadKey) {
        final String fileMD5 = Md5Util.getFileMD5(downloadFile);
        if (fileMD5 == null) {
            throw new IllegalStateException("obtaining md5 failed");
        }
        // The expected MD5 is everything after the first separator in the key; if there is no
        // separator, indexOf gives -1 and the whole key is compared.
        int infoMD5Start = downloadKey.indexOf(PluginItemBean.ID_MD5_SEPARATOR);
        final String infoMD5 = downloadKey.substring(infoMD5Start + 1);

        PluginsLive.printLog("md5 check : server : " + infoMD5 + " local : " + fileMD5 + " file : "
                + downloadFile);

        // The hash is checked on the file as downloaded, before extraction, so the MD5 in the key
        // describes the compressed download.
        if (!fileMD5.equals(infoMD5)) {
            throw new IllegalStateException("md5 mismatched");
        }

        // extract from temp file to real file
        ExtractUtil.extract(downloadFile.getAbsolutePath());

        // 校验插件签名
        if (!PluginsLive.isDebug() && !PluginCheckUtil.checkPluginSignatureCorrect(downloadFile)) {
            throw new IllegalStateException("signature invalid");
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Path Builder
    // ///////////////////////////////////////////////////////////////////////

    private static File buildUpgradeDir() {
        // mkdirs runs on every call, so each path builder returns a file whose parent folder
        // exists.
        File file = new File(String.format("%s/plugins/", getAbsolutePath()));
        file.mkdirs();
        return file;
    }

    /**
     * 构建当前文件需要临时保存的下载文件
     */
    public static File buildUpgradeTempFile(String downloadKey) {
        return new File(buildUpgradeDir(), String.format("%s.tmp", downloadKey));
    }

    /**
     * 构建一个单独下载的临时文件文件名
     */
    public static File buildSingleDownloadTempFile(String downloadKey) {
        return new File(buildUpgradeDir(), String.format("SingleDL-%s.tmp", downloadKey));
    }

    /**
     * 构建一个插件的最终文件名
     */
    public static File buildUpgradeFinalFile(PluginItemBean bean) {
        return buildUpgradeFinalFile(bean.getDownloadKey());
    }

    static File buildUpgradeFinalFile(String downloadKey) {
        return new File(buildUpgradeDir(), downloadKey);
    }

    /**
     * 获取程序 data 根目录
     */
    public static String getAbsolutePath() {
        // When reading the files directory throws, a path is built from the package name instead.
        String absolutePath;
        try {
            absolutePath = PluginsLive.getContext().getFilesDir().getAbsolutePath();
        } catch (Throwable e) {
            absolutePath = "/data/data/" + PluginsLive.getContext().getPackageName() + "/";
        }
        return absolutePath;
    }
}

/*
 * Decides, from a server upgrade answer, what the local side must do next. doCheck first honours
 * the needupgrade flag, then drops the plugins that UpgradeUtil reports as not needing install,
 * then splits the rest by whether a valid final file already sits on disk. The outcome comes back
 * as one of the result codes inside a Result. Its install and download lists are filled only on
 * the split path and stay null on the two early-return paths, so callers must check the code
 * before reading them.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.upgrade.bean.complete.CompleteUpgradeInfoBean;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地校验
 *
 * 根据升级信息和本地文件决定需要下载或直接安装的插件
 */
public class LocalCheckProcess {

    public static final short RESULT_CODE_NOT_NEED_UPGRADE = 201;

    public static final short RESULT_CODE_LATEST_PLUGINS = 202;

    public static final short RESULT_CODE_INCOMPATIBLE = 203;

    public static final short RESULT_CODE_INSTALL_DIRECTLY = 298;

    public static final short RESULT_CODE_DOWNLOAD_FIRST = 299;

    /**
     * Example: three pending plugins, one of which has a final file matching its MD5, give code
     * 299 with one plugin in the install list and two in the download list; if all three match,
     * the code is 298 and the download list is empty.
     */
    public static Result doCheck(CompleteUpgradeInfoBean completeUpgradeInfo) {
        Result result;
        if (!completeUpgradeInfo.getNeedupgrade()) {
            PluginsLive.printLog("LocalCheck => not need upgrade");
            result = new Result(RESULT_CODE_NOT_NEED_UPGRADE);
        } else {
            // An empty pending list means every announced plugin is already in place, so it is
            // reported as 202 instead of going through the split with two empty lists.
            List<PluginItemBean> pendingList = getUninstallPluginList(completeUpgradeInfo.fetchPlugins());
            if (pendingList.size() == 0) {
                PluginsLive.printLog("LocalCheck => latest plugins");
                result = new Result(RESULT_CODE_LATEST_PLUGINS);
            } else {
                result = getCheckResponse(pendingList);
            }
        }
        return result;
    }

    /**
     * Filters out the plugins UpgradeUtil reports as needing no install and keeps the input order;
     * a null plugin list would throw here.
     */
    private static List<PluginItemBean> getUninstallPluginList(List<PluginItemBean> plugins) {
        List<PluginItemBean> list = new ArrayList<>();
        for (PluginItemBean pluginItem : plugins) {
            if (!UpgradeUtil.isNoNeedInstall(pluginItem)) {
                list.add(pluginItem);
            }
        }
        return list;
    }

    /**
     * Every pending plugin lands in exactly one of the two lists. The download-first code wins as
     * soon as one final file is missing or fails its MD5 check, even when other plugins could be
     * installed at once.
     */
    private static Result getCheckResponse(List<PluginItemBean> plugins) {
        Result response = new Result();
        response.installList = new ArrayList<>();
        response.downloadList = new ArrayList<>();
        for (PluginItemBean bean : plugins) {
            if (DownloadUtil.isFinalFileValid(bean)) {
                response.installList.add(bean);
            } else {
                response.downloadList.add(bean);
            }
        }
        if (response.downloadList.size() > 0) {
            PluginsLive.printLog("LocalCheck => download first");
            response.code = RESULT_CODE_DOWNLOAD_FIRST;
        } else {
            PluginsLive.printLog("LocalCheck => install directly");
            response.code = RESULT_CODE_INSTALL_DIRECTLY;
        }
        return response;
    }

    /**
     * The list fields are package-private and have no setters, so only classes in this package
     * fill them; outside code reads them through the getters.
     */
    public static class Result {
        private short code;
        private String detail;
        List<PluginItemBean> installList;
        List<PluginItemBean> downloadList;

        private Result() {}

        private Result(short code) {
            this.code = code;
        }

        public short getCode() {
            return code;
        }

        public String getDetail() {
            return detail;
        }

        public List<PluginItemBean> getInstallList() {
            return installList;
        }

        public List<PluginItemBean> getDownloadList() {
            return downloadList;
        }
    }
}

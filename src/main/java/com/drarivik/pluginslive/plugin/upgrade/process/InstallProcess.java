/*
 * Installs already downloaded plugins into the bundle framework and reports a combined result.
 * installPlugin builds one task per plugin, replacements first and new installs after. It runs
 * each task through a per-plugin routine that rejects, skips, updates or installs with one retry,
 * then folds the task flags into an InstallResult. Successful plugins are reported with their
 * stored version, and a reload broadcast for every plugin in both lists goes out even when some
 * failed. The version recorded in PluginPref changes only after a verified install or update.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.define.HostVersionCfg;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.reload.ReloadReceiver;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.util.ApkFileParserUtil;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;
import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;
import com.drarivik.pluginslive.report.PluginInstallActiveReport;

import java.util.ArrayList;
import java.util.List;

import org.acdd.framework.Framework;
import org.acdd.framework.bundlestorage.BundleArchiveRevision;
import org.osgi.framework.Bundle;

/**
 * 安装环节
 */
public class InstallProcess {
    public static final short RESULT_CODE_SUCCESS = 499;

    private static final short RESULT_CODE_FAILURE = 401;
    private static final short RESULT_CODE_UNKNOWN = 400;

    /**
     * Per-plugin outcome filled in by installPlugins and read by the aggregation helpers; detail
     * holds the SingleResult name.
     */
    private static class InstallTask {
        PluginItemBean item;
        boolean isDone;
        boolean isInstallSucceed;
        boolean isNeedRestart;
        String detail;

        public InstallTask(PluginItemBean bean) {
            this.item = bean;
        }
    }

    /**
     * Outcome of a whole run: the code, a detail string that starts with the elapsed time, and
     * whether any plugin was updated in place.
     */
    public static class InstallResult {
        private short code;
        private String detail;
        private boolean isNeedRestart;

        private InstallResult(short code, String detail) {
            this.code = code;
            this.detail = detail;
        }

        public short getCode() {
            return code;
        }

        public String getDetail() {
            return detail;
        }

        public boolean isNeedRestart() {
            return isNeedRestart;
        }
    }

    public InstallResult installPlugin(List<PluginItemBean> needReplaceList, List<PluginItemBean> needInstallList) {
        long startOn = SystemClock.uptimeMillis();
        List<InstallTask> allTask = installPlugins(PluginsLive.getContext(), needReplaceList, needInstallList);
        long costTimeMs = SystemClock.uptimeMillis() - startOn;

        // 获取是否成功
        InstallResult result = new InstallResult(RESULT_CODE_UNKNOWN, "cost=" + costTimeMs + "ms");
        // With both lists empty there are no tasks, so the run counts as success with no restart
        // needed.
        if (wereAllInstallSucceed(allTask)) {
            //所有均安装成功
            result.code = RESULT_CODE_SUCCESS;
            // True if any task ended as SUCCESS_FOR_UPDATE, the only case that sets isNeedRestart.
            result.isNeedRestart = isNeedRestart(allTask);
        } else {
            result.code = RESULT_CODE_FAILURE;
            // Appends one entry per task, failed or not, for example "cost=850ms #3
            // SUCCESS_FOR_INSTALL #5 FAILED_FOR_UNKNOWN".
            result.detail += getDetailString(allTask);
        }

        //即使安装部分失败，也应该通知需更新插件
        sendReloadBundleBroadcast(needReplaceList, needInstallList);

        return result;
    }

    public void cancel() {
    }

    /**
     * Runs the tasks strictly one after another in list order, so replacements are handled before
     * new installs; both lists must be non-null.
     */
    private static List<InstallTask> installPlugins(Context context,
            List<PluginItemBean> needReplaceList, List<PluginItemBean> needInstallList) {
        List<InstallTask> allTask = new ArrayList<InstallTask>();
        for (PluginItemBean bean : needReplaceList) {
            allTask.add(new InstallTask(bean));
        }
        for (PluginItemBean bean : needInstallList) {
            allTask.add(new InstallTask(bean));
        }

        for (InstallTask task : allTask) {
            int id = task.item.getId();
            String path = DownloadUtil.buildUpgradeFinalFile(task.item).getAbsolutePath();
            SingleResult result = installPlugin(context, id, path);
            PluginsLive.printLog("install id[" + id + "] result : " + result);
            // Every SingleResult value has a case; the failure cases leave isNeedRestart at false.
            switch (result) {
                case FAILED_FOR_UNKNOWN:
                case FAILED_FOR_PLUGIN_UNAVAILABLE:
                case FAILED_BY_POST_VERIFY_FOR_UPDATE:
                case FAILED_BY_POST_VERIFY_FOR_INSTALL:
                    task.isInstallSucceed = false;
                    break;

                // 成功
                case SUCCESS_FOR_UPDATE:
                    // 可能需要重启
                    task.isNeedRestart = true;
                    task.isInstallSucceed = true;
                    break;
                case SUCCESS_FOR_INSTALL:
                    // 安装不需要重启
                    task.isNeedRestart = false;
                    task.isInstallSucceed = true;
                    break;
                case SUCCESS_FOR_NONE:
                    // 无需安装不需要重启
                    task.isNeedRestart = false;
                    task.isInstallSucceed = true;
                    break;
            }

            task.isDone = true;
            task.detail = result.toString();

            // Only successes are reported, with the version PluginPref now holds for the id; for
            // SUCCESS_FOR_NONE that is the version already on record.
            if(task.isInstallSucceed){
                PluginInstallActiveReport.report(id, PluginConst.HOST_VERSION,
                        PluginPref.getInstance().getPluginVersion(id));
            }
        }

        return allTask;
    }

    /**
     * Joins " #id RESULT" for each task, in order.
     */
    private String getDetailString(List<InstallTask> task) {
        String detail = "";
        for (InstallTask t : task) {
            detail += " #" + t.item.getId() + " " + t.detail;
        }
        return detail;
    }

    private boolean wereAllInstallSucceed(List<InstallTask> task) {
        for (InstallTask t : task) {
            if (!t.isInstallSucceed) {
                return false;
            }
        }
        return true;
    }

    private boolean isNeedRestart(List<InstallTask> task) {
        for (InstallTask t : task) {
            if (t.isNeedRestart) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three SUCCESS values count as installed, and only SUCCESS_FOR_UPDATE asks for a restart.
     */
    private enum SingleResult {
        SUCCESS_FOR_NONE,
        SUCCESS_FOR_INSTALL,
        SUCCESS_FOR_UPDATE,

        FAILED_FOR_PLUGIN_UNAVAILABLE,
        FAILED_FOR_UNKNOWN,

        FAILED_BY_POST_VERIFY_FOR_UPDATE,
        FAILED_BY_POST_VERIFY_FOR_INSTALL,
    }

    /**
     * Decides and performs the action for one plugin file. A version rejected by HostVersionCfg
     * fails at once. An installed plugin whose recorded version equals the file's, and whose
     * bundle files check legal, is left as is. Otherwise it updates or installs and verifies the
     * resulting bundle; after a failed check it waits 200 ms and tries once more, so there are at
     * most two attempts. Any exception, including an interrupted sleep, is wrapped, passed to
     * doCaughtException and returned as FAILED_FOR_UNKNOWN.
     */
    private static SingleResult installPlugin(Context context, int id, String path) {
        SingleResult result;
        try {
            String pkgName = PluginConst.getPluginName(id);
            // The version that is compared and recorded comes from the file's metadata, not from
            // the server's versioncode field.
            String versionCode = ApkFileParserUtil.getMetaVersionCode(context, path);
            //本地客户端版本升降级判断
            boolean shouldRejectPlugin = HostVersionCfg.shouldRejectThisPlugin(id, versionCode,
                    "PluginLive");
            if(shouldRejectPlugin){
                //插件不可用
                result = SingleResult.FAILED_FOR_PLUGIN_UNAVAILABLE;
                return result;
            }else {
                // Chooses between update and fresh install by whether the component is already
                // installed.
                if (PluginInstallUtil.isPluginInstalld(PluginConst.getPluginComponentName(id))) {
                    // 已经安装过了,更新
                    if (PluginPref.getInstance().getPluginVersion(id).equals(versionCode)) {
                        // 尝试复用已经安装的,进一步确认
                        boolean isLegalBundleFiles = Framework.isLegalBundleFiles(pkgName);
                        if (isLegalBundleFiles) {
                            result = SingleResult.SUCCESS_FOR_NONE;
                            return result;
                        }
                    }
                    for (int retryUpdate = 0; retryUpdate < 2; retryUpdate++) {
                        BundleArchiveRevision originalRevision = PluginInstallUtil.updatePlugin(path, pkgName);
                        boolean isLegalAfterUpdate = Framework.isLegalBundle(originalRevision, pkgName);
                        if (isLegalAfterUpdate) {
                            result = SingleResult.SUCCESS_FOR_UPDATE;
                            // Recorded only after verification, so a failed update leaves the old
                            // version on record.
                            PluginPref.getInstance().setPluginVersion(id, versionCode);
                            return result;
                        } else {
                            // 第二次不sleep
                            if (retryUpdate == 0) {
                                Thread.sleep(200);
                            }
                        }
                    }
                    // 最终未能更新
                    result = SingleResult.FAILED_BY_POST_VERIFY_FOR_UPDATE;
                    return result;
                } else {
                    // 安装
                    for (int retryInstall = 0; retryInstall < 2; retryInstall++) {
                        Bundle pluginInstall = PluginInstallUtil.installPlugin(path, pkgName);
                        boolean isLegalAfterInstall = Framework.isLegalBundle(pluginInstall, pkgName);
                        if (isLegalAfterInstall) {
                            result = SingleResult.SUCCESS_FOR_INSTALL;
                            PluginPref.getInstance().setPluginVersion(id, versionCode);
                            return result;
                        } else {
                            // 第二次不sleep
                            if (retryInstall == 0) {
                                Thread.sleep(200);
                            }
                        }
                    }
                    // 最终未能安装
                    result = SingleResult.FAILED_BY_POST_VERIFY_FOR_INSTALL;
                    return result;
                }
            }
        } catch (Exception ex) {
            // SDK内部异常适配
            IllegalStateException e = new IllegalStateException("process => install id[" + id
                    + "] failed!", ex);
            // The cause is wrapped with the plugin id and handed to the host's exception handler
            // under PLUGIN_INSTALL_BUNDLE_ERROR.
            PluginsLive.doCaughtException(e, PluginsLive.PLUGIN_INSTALL_BUNDLE_ERROR);
            PluginsLive.printLog(e);
            result = SingleResult.FAILED_FOR_UNKNOWN;
        }
        return result;
    }

    /**
     * Builds two parallel lists: for each plugin and each of its process names from UpgradeUtil,
     * the package name and the process are appended at the same index, so a plugin that runs in
     * two processes appears twice. Both lists go out together in one RELOAD_BUNDLE_ACTION
     * broadcast marked fromUpdate.
     */
    private void sendReloadBundleBroadcast(List<PluginItemBean> needReplaceList,
            List<PluginItemBean> needInstallList) {
        ArrayList<String> pkgNameList = new ArrayList<String>();
        ArrayList<String> processList = new ArrayList<String>();
        for (PluginItemBean bean : needReplaceList) {
            for (String process : UpgradeUtil.getInstallProcessName(bean.getId())){
                pkgNameList.add(PluginConst.getPluginName(bean.getId()));
                processList.add(process);
            }
        }
        for (PluginItemBean bean : needInstallList) {
            for (String process : UpgradeUtil.getInstallProcessName(bean.getId())){
                pkgNameList.add(PluginConst.getPluginName(bean.getId()));
                processList.add(process);
            }
        }
        Intent intent = new Intent(ReloadReceiver.RELOAD_BUNDLE_ACTION)
                .putExtra("fromUpdate", true).putStringArrayListExtra("pkgNameList", pkgNameList)
                .putStringArrayListExtra("processList", processList);
        // Sent even when both lists are empty.
        PluginsLive.getContext().sendBroadcast(intent);
    }
}

/*
 * Handles plugin reload broadcasts for the process a subclass names. On the receiving thread it
 * reads a fromUpdate flag, which defaults to true. Updates always install. Other broadcasts
 * install only the first time their first package name is seen in this process. Installing walks
 * the paired pkgNameList and processList extras and acts only on entries whose process equals
 * getProcessInstallTag.
 */
package com.drarivik.pluginslive.plugin.reload;

import android.content.Context;
import android.content.Intent;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;

import java.util.HashSet;
import java.util.List;

import org.acdd.framework.Framework;

public abstract class ReloadReceiver extends CMBaseReceiver {

    /**
     * Tag compared with each processList entry; subclasses return a fixed tag such as
     * PluginConst.MAIN_PROCESS.
     */
    abstract String getProcessInstallTag();

    public static final String RELOAD_BUNDLE_ACTION = "com.cleanmaster.mguard_cn" +
            ".cleanmaster_install_plugin";

    /**
     * Package names already handled by non-update broadcasts; static and only ever added to, so a
     * name stays recorded for the life of the process.
     */
    private static HashSet<String> sHasDoPluginInstall = new HashSet<>();

    @Override
    public void onReceiveInter(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra counts as an update, so the install runs without the duplicate
            // check.
            boolean fromUpdate = intent.getBooleanExtra("fromUpdate", true);
            PluginsLive.printLog("ReloadReceiver => " + intent.getAction() + " fromUpdate : " +
                    fromUpdate);
            if (fromUpdate) {
                doInstallPlugin(intent);
            } else {
                if (!isPluginHasInstall(intent)) {
                    doInstallPlugin(intent);
                }
            }
        }
    }

    @Override
    public void onReceiveInterAsync(Context context, Intent intent) {

    }

    /**
     * 安装插件
     */
    private void doInstallPlugin(Intent intent) {
        List<String> pkgNameList = intent.getStringArrayListExtra("pkgNameList");
        List<String> processList = intent.getStringArrayListExtra("processList");
        if (pkgNameList != null && processList != null) {
            String currentProcess = getProcessInstallTag();
            // The lists are paired by index, and entries beyond the shorter list are ignored; for
            // example, sizes 3 and 2 give two pairs.
            int count = Math.min(pkgNameList.size(), processList.size());
            for (int i = 0; i < count; i++) {
                String pkgName = pkgNameList.get(i);
                String process = processList.get(i);
                if (pkgName != null && currentProcess.equals(process)) {
                    PluginsLive.printLog("doInstallPlugin for " + pkgName + " in process " +
                            currentProcess);
                    boolean isInstall = false;
                    // Only PLUGIN_NAME_MAIN is acted on; any other package name just logs with
                    // isInstall false.
                    switch (pkgName) {
                        case PluginConst.PLUGIN_NAME_MAIN:
                            // The bundle is loaded only when not yet installed, but the main
                            // plugin is launched either way; the log below reports the state from
                            // before the load.
                            isInstall = PluginInstallUtil.isMainPluginInstalled();
                            if (!isInstall) {
                                Framework.tryLoadBundleInstance(pkgName);
                            }
                            PluginsLive.launchMainPlugin();
                            break;
                    }
                    PluginsLive.printLog("doInstallPlugin for " + pkgName + " in process " +
                            currentProcess + " isInstall : " + isInstall);
                }
            }
        }
    }

    //是否已经进行插件安装了
    private boolean isPluginHasInstall(Intent intent) {
        // Checks and records in one step: returns false the first time the first package name is
        // seen, and true afterward. It also returns true for a null intent or a null or empty
        // list, so nothing installs in those cases.
        if (intent != null) {
            List<String> pkgNameList = intent.getStringArrayListExtra("pkgNameList");
            if (pkgNameList != null && !pkgNameList.isEmpty()) {
                String pkg = pkgNameList.get(0);
                if (!sHasDoPluginInstall.contains(pkg)) {
                    sHasDoPluginInstall.add(pkg);
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

}

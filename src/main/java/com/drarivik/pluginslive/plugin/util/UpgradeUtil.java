/*
 * Schedules periodic plugin update checks. The check interval is stored in PluginPref and clamped
 * by setInterval. setAlarmBroadcast registers a one-shot wake-up alarm that broadcasts the check
 * action, and PluginUpgradeReceiver answers that broadcast by starting PluginLiveService.
 * getRemainInterval turns the stored last-check time into the delay before the next alarm.
 * isNoNeedInstall decides whether a fetched plugin item can be skipped.
 */
package com.drarivik.pluginslive.plugin.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.define.HostVersionCfg;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.reload.CMBaseReceiver;
import com.drarivik.pluginslive.plugin.upgrade.PluginLiveService;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;

import java.io.File;

import org.acdd.framework.Framework;

/**
 * Update with timing strategy for plugins
 */
public class UpgradeUtil {
    /**
     * Reacts only to the check action and ignores any other intent. The async hook does nothing.
     */
    public static class PluginUpgradeReceiver extends CMBaseReceiver {

        @Override
        public void onReceiveInter(Context context, Intent intent) {
            PluginsLive.printLog("PluginUpgradeReceiver onReceive ："+ System.currentTimeMillis());
            String action = intent.getAction();
            if (PLUGIN_UPGRADE_CHECK_ACTION.equals(action)) {
                PluginLiveService.start(context);
            }
        }

        @Override
        public void onReceiveInterAsync(Context context, Intent intent) {

        }
    }

    private static long getPassInterval() {
        long lastCheckTime = PluginPref.getInstance().getPluginsLastAutoCheckTime();
        PluginsLive.printLog("lastCheckTime : " + lastCheckTime);
        long passTime = System.currentTimeMillis() - lastCheckTime;
        PluginsLive.printLog("current Interval since last check : " + passTime);
        return passTime;
    }

    /**
     * Returns the stored interval minus the time since the last check. For a 3,600,000 ms interval
     * and 600,000 ms passed, it returns 3,000,000. If 4,000,000 ms have passed, the negative value
     * becomes 1000, so an overdue check fires about a second later. A value of exactly 0 is
     * returned unchanged.
     */
    public static long getRemainInterval() {
        long passTime = getPassInterval();
        long checkInterval = PluginPref.getInstance().getPluginsAutoCheckInterval();
        long remainInterval = checkInterval - passTime;
        if (remainInterval < 0) {
            remainInterval = 1000;
        }
        return remainInterval;
    }

    /**
     * Clamps the requested minutes to 30..1440 before converting to milliseconds. For example, 10
     * becomes 30, which gives 1,800,000 ms. The clamp also keeps the int product at or below
     * 86,400,000, well inside int range.
     */
    public static long setInterval(int minutes) {
        final int INTERVAL_MIN_MINUTES = 30;//30分钟
        final int INTERVAL_MAX_MINUTES = 24 * 60; //24个小时

        if (minutes < INTERVAL_MIN_MINUTES) {
            minutes = INTERVAL_MIN_MINUTES;
        }

        if (minutes > INTERVAL_MAX_MINUTES) {
            minutes = INTERVAL_MAX_MINUTES;
        }

        long interval = minutes * 60 * 1000 ;
        PluginPref.getInstance().setPluginsAutoCheckInterval(interval);
        return interval;
    }

    public static File moveFileToDest(File nativeFile, String downloadKey) {
        File dest = DownloadUtil.buildUpgradeFinalFile(downloadKey);
        // Any file already at the destination is deleted first so the rename has a free target.
        if (dest.exists()) {
            dest.delete();
        }
        nativeFile.renameTo(dest);
        return dest;
    }

    private static final String PLUGIN_UPGRADE_CHECK_ACTION = "com.drarivik.cleanmaster_plugins_check";
    private static final int ALARM_REQUEST_CODE = 1001;

    public static void setAlarmBroadcast() {
        long interval = PluginPref.getInstance().getPluginsAutoCheckInterval();
        setAlarmBroadcast(interval);
    }

    /**
     * Cancels and then sets a PendingIntent with the same request code and action, so at most one
     * pending check alarm exists. The delay is added to wall-clock time. When no context is
     * available, nothing is scheduled.
     */
    public static void setAlarmBroadcast(long delayMillis) {
        if (PluginsLive.getContext() != null) {

            Intent intent = new Intent();
            intent.setAction(PLUGIN_UPGRADE_CHECK_ACTION);
            PendingIntent sender = PendingIntent.getBroadcast(PluginsLive.getContext(), ALARM_REQUEST_CODE, intent, 0);

            AlarmManager alarmMgr = (AlarmManager) PluginsLive.getContext().getSystemService(Context.ALARM_SERVICE);
            try {
                alarmMgr.cancel(sender);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, sender);
                PluginsLive.printLog("regiest AlarmManger : " + delayMillis + "   currentTime:  " + System.currentTimeMillis());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Both branches give the same single-entry array, so every install key maps to the main
     * process.
     */
    public static String[] getInstallProcessName(int installKey) {
        String[] processNames = null;
        switch (installKey) {
            case PluginConst.PLUGIN_ID_MAIN:
                processNames = new String[]{PluginConst.MAIN_PROCESS};
                break;

            default:
                processNames = new String[]{PluginConst.MAIN_PROCESS};
                break;
        }
        return processNames;
    }

    /**
     * A plugin with a valid version needs no update when the installed version
     * equals it and its bundle files are legal.
     *
     * @param item
     * @return
     */
    private static boolean isNotNeedUpdate(PluginItemBean item) {
        boolean ret = false;
        // An item whose own version code is not in plugin format counts as needing no update, via
        // the else branch.
        if (HostVersionCfg.isPluginVersionFormat(item.getVersioncode())) {
            String version = PluginPref.getInstance().getPluginVersion(item.getId());
            if (HostVersionCfg.isPluginVersionFormat(version)
                    && HostVersionCfg.isEqualsPluginVersion(version, item.getVersioncode())) {
                // Matching versions alone are not enough. If the installed bundle files fail the
                // legality check, the item still needs an update.
                ret = Framework.isLegalBundleFiles(PluginConst.getPluginName(item.getId()));
                PluginsLive.printLog("isNotNeedUpdate plugin : " + item.getId()  + " isLegalBundle : " + ret);
            }else {
                ret = false;
            }
        }else {
            ret = true;
        }
        return ret;
    }

    public static boolean isNoNeedInstall(PluginItemBean item) {
        // A null item returns true through the short-circuit, so isNotNeedUpdate never receives
        // null.
        return isIgnorePlugin(item) || isNotNeedUpdate(item);
    }

    private static boolean isIgnorePlugin(PluginItemBean item) {
        return item == null;
    }
}

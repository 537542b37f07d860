/*
 * Static facade that routes plugin self-upgrade work (reporting, reboot notifications, channel
 * lookup, exception handling, 7z extraction and logging) to one shared HostDelegator. If
 * registHostDelegator has not been called, the first call lazily installs the default
 * HostDelegator, so calls made before registration do nothing or return its fixed values.
 * Registering later replaces whichever delegator is in place.
 */
package com.drarivik.pluginslive;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 插件自升级
 */

public class PluginsLive {
    public static final String PLUGIN_TYPE_INVALID_ERROR = "4001";
    public static final String PLUGIN_INSTALL_BUNDLE_ERROR = "4002";

    /**
     * This field is read and written without synchronization or volatile.
     */
    private static HostDelegator sHostDelegator = null;

    private PluginsLive() {
        // Throwing here makes even reflective construction fail; the class is used only through
        // its static methods.
        throw new IllegalAccessError();
    }

    private static HostDelegator getHostDelegator() {
        if (sHostDelegator == null) {
            sHostDelegator = new HostDelegator();
        }
        return sHostDelegator;
    }

    public static Context getContext() {
        return getHostDelegator().getContext();
    }

    /**
     * 主进程注册自动升级信息
     */
    public static void registHostDelegator(HostDelegator delegator) {
        // A null argument is accepted; the next call then lazily creates a fresh default
        // delegator.
        sHostDelegator = delegator;
    }

    /**
     * 数据上报
     */
    public static void report(String key, String value) {
        // Reports sent through this entry point always pass append as false.
        getHostDelegator().report(key, value, false);
    }

    public static void sendRebootNotification(PendingIntent pi) {
        getHostDelegator().sendRebootNotification(pi);
    }

    public static void cancelRebootNotification() {
        getHostDelegator().cancelRebootNotification();
    }

    public static String getChannelIdString() {
        return getHostDelegator().getPluginChannelIdString();
    }

    public static void doCaughtException(Throwable thr, String key) {
        getHostDelegator().doCaughtException(thr, key);
    }

    public static boolean isDebug() {
        return getHostDelegator().isDebug();
    }

    public static void launchMainPlugin() {
        getHostDelegator().launchMainPlugin();
    }

    public static int extract7z(String filePath, String unzipDir) {
        return getHostDelegator().extract7z(filePath, unzipDir);
    }

    public static void printLog(String content) {
        // All three printLog overloads use the same PluginsUpgrading tag.
        getHostDelegator().printLog("PluginsUpgrading", content);
    }

    public static void printLog(Throwable t) {
        getHostDelegator().printLog("PluginsUpgrading", t);
    }

    public static void printLog(String msg, Throwable t) {
        getHostDelegator().printLog("PluginsUpgrading", msg, t);
    }
}

/*
 * Default host delegate whose methods do nothing or return fixed values: a null context, debug
 * off, channel 99999 and 0 from extract7z. PluginsLive forwards each of its calls to an instance
 * of this class, so a host subclasses it and registers the subclass to provide real behaviour.
 */
package com.drarivik.pluginslive;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 主进程的能力代理
 */
public class HostDelegator {
    private static final String DEFAULT_HOST_CHANNEL = "99999";

    public Context getContext() {
        return null;
    }

    public boolean isDebug() {
        return false;
    }

    public void report(String key, String value, boolean append) {
    }

    public void sendRebootNotification(PendingIntent pi) {
    }

    public void cancelRebootNotification() {
    }

    public String getPluginChannelIdString() {
        return DEFAULT_HOST_CHANNEL;
    }

    public void doCaughtException(Throwable throwable, String errorType) {

    }

    public void launchMainPlugin() {

    }

    public int extract7z(String filePath, String unzipDir) {
        return 0;
    }

    public void printLog(String tag, String msg) {

    }

    public void printLog(String tag, Throwable t) {

    }

    public void printLog(String tag, String msg, Throwable t) {

    }
}

/*
 * Registers host delegators with PluginsLive, the hooks it calls back into the host app.
 * initPluginsLive installs a full delegator. That delegator logs at error level, unpacks 7z
 * archives with UnLzma, reports through SupportWrapper, relaunches the main plugin, and shows or
 * cancels a reboot notification. initPluginsTiny installs a delegator that supplies only the
 * context, and unregistHostDelegator clears the registration by passing null.
 */
package com.cmcm.cmcar.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cmcm.cmcar.R;
import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.kinfoc.SupportWrapper;
import com.cmcm.util.AppInfo;
import com.cmcm.util.NotificationConstants;
import com.drarivik.pluginslive.HostDelegator;
import com.drarivik.pluginslive.PluginsLive;
import com.welsaro.UnLzma;

public class ProcessInitHelper {

    public static void initPluginsLive(final Context context) {
        // The anonymous delegator keeps the passed context for its whole life, and every
        // notification call uses it.
        HostDelegator hostDelegator = new HostDelegator() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void printLog(String TAG, String logInfo) {
                Log.e(TAG, logInfo);
            }

            @Override
            public void printLog(String TAG, Throwable e) {
                Log.e(TAG, "", e);
            }

            @Override
            public void printLog(String TAG, String logInfo, Throwable e) {
                Log.e(TAG, logInfo, e);
            }

            @Override
            public int extract7z(String sevenzPath, String extractRootPath) {
                // A new UnLzma is created for each call, and its integer result is returned
                // unchanged to the caller.
                return new UnLzma().extract7z(sevenzPath, extractRootPath);
            }

            // Exceptions passed here are dropped; report() below hands records to SupportWrapper.
            @Override
            public void doCaughtException(Throwable throwable, String dumpMsg) {
            }

            @Override
            public boolean isDebug() {
                // Always false, whatever the build.
                return false;
            }

            @Override
            public String getPluginChannelIdString() {
                return AppInfo.getChannelIdString();
            }

            @Override
            public void launchMainPlugin() {
                // Goes through MainPluginModule.init, so nothing happens if the main plugin is not
                // installed or is already initialised.
                MainPluginModule.init();
            }

            @Override
            public void cancelRebootNotification() {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same id that sendRebootNotification posts under, so this removes that
                // notification.
                nm.cancel(NotificationConstants.NOTIFICATION_ID_PLUGIN_LIVE_REBOOT);
            }

            @Override
            public void sendRebootNotification(PendingIntent pendingIntent) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // Ongoing stops the user from swiping it away; auto-cancel still removes it once
                // it is tapped.
                builder.setOngoing(true);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(context.getString(R.string.plugin_reboot_notification_msg));
                builder.setContentText(context.getString(R.string.plugin_update_success_dlg_title));
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Because the id is fixed, repeated calls replace one notification instead of
                // stacking several.
                nm.notify(NotificationConstants.NOTIFICATION_ID_PLUGIN_LIVE_REBOOT, builder.build());

            }

            @Override
            public void report(String table, String log_info, boolean isRealTime) {
                // HOST_ENV_KEY is placed first, so the delegator's table, log_info and flag each
                // move one position along in the SupportWrapper call.
                SupportWrapper.report(HostInfocEnv.HOST_ENV_KEY, table, log_info, isRealTime);
            }
        };
        PluginsLive.registHostDelegator(hostDelegator);
    }

    public static void initPluginsTiny(final Context context) {
        HostDelegator hostDelegator = new HostDelegator() {

            // Only getContext is overridden here; the other hooks keep whatever HostDelegator
            // provides.
            @Override
            public Context getContext() {
                return context;
            }

        };

        PluginsLive.registHostDelegator(hostDelegator);
    }

    public static void unregistHostDelegator() {
        PluginsLive.registHostDelegator(null);
    }

}

/*
 * Entry points that request an app restart through RestartService. With force, the notification is
 * cancelled and the activity restart starts at once. Without force, a notification carries the
 * same intent as a PendingIntent, a persistent restart marker is set, and a screen-off receiver is
 * registered so PluginManagement can restart later. handleRestartWithService starts the service
 * with only the service flag.
 */
package com.drarivik.pluginslive.plugin.restart;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.reload.CMBaseReceiver;
import com.drarivik.pluginslive.plugin.upgrade.PluginManagement;

public class RestartUtil {

    /**
     * Builds the service intent with DRAG_VIA_ACTIVITY set; KEY_FROM is FROM_NOTIFICATION when a
     * notification will be shown and FROM_UI otherwise.
     */
    private static Intent getRestartWithActivity(Context context, boolean isShowNotification) {
        Intent intent = new Intent(context, RestartService.class);
        intent.putExtra(RestartService.DRAG_VIA_ACTIVITY, true);
        intent.putExtra(RestartService.KEY_FROM,
                isShowNotification ? RestartService.FROM_NOTIFICATION : RestartService.FROM_UI);
        return intent;
    }

    public static void handleRestartWithActivity(Context context, boolean force) {
        boolean isShowNotification = true;
        if (force) {
            isShowNotification = false;
        }
        Intent intent = getRestartWithActivity(context, isShowNotification);
        if (isShowNotification) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // and refresh its extras.
            PendingIntent pIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PluginsLive.sendRebootNotification(pIntent);
            PluginPref.getInstance().turnRestartMarkerTrue();
            listenScreenOffAndReboot();
        } else {
            PluginsLive.cancelRebootNotification();
            context.startService(intent);
        }
    }

    /**
     * Read and set only inside the synchronized listenScreenOffAndReboot and never reset, so the
     * receiver is registered at most once per process.
     */
    private static boolean sListenScreenOff = false;

    private static synchronized void listenScreenOffAndReboot() {
        Log.e("PluginTesst", "listenScreenOffAndReboot");
        // One receiver serves every request: it stays registered until the reboot.
        if (sListenScreenOff) {
            return;
        }
        sListenScreenOff = true;
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        PluginsLive.getContext().registerReceiver(new CMBaseReceiver() {
            @Override
            public void onReceiveInterAsync(Context context, Intent intent) {
                // Runs on the background thread via CMBaseReceiver and restarts only if the marker
                // set by handleRestartWithActivity is still true.
                PluginManagement.attemptToRebootWhenScreenOff();
            }
        }, screenStateFilter);
    }

    public static void handleRestartWithService(Context context) {
        Intent intent = new Intent(context, RestartService.class);
        intent.putExtra(RestartService.DRAG_VIA_SERVICE, true);
        context.startService(intent);
    }

}

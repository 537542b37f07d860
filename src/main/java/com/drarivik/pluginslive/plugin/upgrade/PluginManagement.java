/*
 * Process-wide singleton that starts plugin upgrades and decides how to restart afterward.
 * performUpgradeGroup either re-arms the alarm when the next check is not yet due or starts an
 * UpgradeCenterNew thread. A run that ends needing a reboot restarts through an activity when this
 * app's task is in front, and through the service otherwise. attemptToRebootWhenScreenOff is the
 * deferred path used after a notification.
 */
package com.drarivik.pluginslive.plugin.upgrade;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.restart.RestartUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

public final class PluginManagement {

    private static volatile PluginManagement mInstance;
    /**
     * Current upgrade thread; replaced only after it reports finished, under the instance lock.
     */
    private UpgradeCenterNew mUpgradeCenter;

    private PluginManagement() {
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance even under
     * concurrent first calls.
     */
    public static PluginManagement getInstance() {
        if (mInstance == null) {
            synchronized (PluginManagement.class) {
                if (mInstance == null) {
                    mInstance = new PluginManagement();
                }
            }
        }
        return mInstance;
    }

    void performUpgradeGroup() {
        long remainInterval = UpgradeUtil.getRemainInterval();
        // More than one second left means the check is not due, so the alarm is re-armed for the
        // remaining time and the service is stopped; for example, 30000 ms left sets a 30000 ms
        // alarm.
        if (remainInterval > 1000L) {
            UpgradeUtil.setAlarmBroadcast(remainInterval);
            PluginLiveService.terminate(PluginsLive.getContext());
            return;
        }

        boolean result = attemptToStartUpgradeCenter();
        // False means a run was already in progress and only received the new listener, so the
        // next alarm is armed.
        if (!result) {
            UpgradeUtil.setAlarmBroadcast();
        }
    }

    private synchronized boolean attemptToStartUpgradeCenter() {
        UpgradeProcessListener processListener = new UpgradeProcessListener() {

            @Override
            public void installEnd(boolean neededReboot) {
                // The reboot is not forced, so when the app is in front the user gets a
                // notification instead of an immediate restart.
                if (neededReboot) attemptToReboot(false);
            }
        };
        return attemptToStartUpgradeCenter(processListener);
    }

    private boolean attemptToStartUpgradeCenter(UpgradeProcessListener processListener) {
        boolean started;
        // A new thread is created only when none exists or the last one has finished; a thread is
        // started only once.
        if (mUpgradeCenter == null || mUpgradeCenter.isFinished()) {
            mUpgradeCenter = new UpgradeCenterNew(processListener);
            mUpgradeCenter.start();
            started = true;
        } else {
            started = false;
            // The running thread continues with this listener, which at once hears downloadBegin
            // or installBegin if the run is in that phase.
            mUpgradeCenter.registerProcessListener(processListener);
        }
        return started;
    }

    private static void attemptToReboot(boolean force) {
        if (uiRightInFront()) {
            Log.e("PluginTesst", "attemptToReboot uiRightInFront");
            RestartUtil.handleRestartWithActivity(PluginsLive.getContext(), force);
        } else {
            Log.e("PluginTesst", "attemptToReboot handleRestartWithService");
            RestartUtil.handleRestartWithService(PluginsLive.getContext());
        }
    }

    /**
     * 在屏幕灭屏时尝试进行重启操作
     */
    public static void attemptToRebootWhenScreenOff() {
        // This marker is set by RestartUtil when the notification is shown and cleared by
        // RestartService.
        boolean isNeedReboot = PluginPref.getInstance().isRestartMarkerTrue();
        if (isNeedReboot) {
            if (uiRightInFront()) {
                Log.e("PluginTesst", "attemptToRebootWhenScreenOff uiRightInFront");
                //应用处于前台，什么都不做
            } else {
                Log.e("PluginTesst", "attemptToRebootWhenScreenOff handleRestartWithService");
                RestartUtil.handleRestartWithService(PluginsLive.getContext());
                PluginsLive.cancelRebootNotification();
            }
        }
    }

    private static boolean uiRightInFront() {
        boolean isFront = false;
        try {
            Context context = PluginsLive.getContext();
            String packageName;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);
            // Compares the top activity of the most recent task with this package; any failure,
            // such as an empty task list or a denied query, yields false.
            ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            packageName = componentName.getPackageName();
            isFront = context.getPackageName().equals(packageName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isFront;
    }
}

/*
 * Sticky service that drives the plugin upgrade check through an integer command in its start
 * intent. start sends COMMAND_PERFORM_UPGRADE unless in debug mode, and that command hands off to
 * PluginManagement. terminate sends COMMAND_TERMINATE, which stops the service, but only when the
 * service is found running or the lookup fails. A missing intent or an unknown command does
 * nothing.
 */
package com.drarivik.pluginslive.plugin.upgrade;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.pluginslive.PluginsLive;

public class PluginLiveService extends Service {

    private static final String FIELD_COMMAND = "command";

    private static final int COMMAND_PERFORM_UPGRADE = 1;

    private static final int COMMAND_TERMINATE = 3;

    public PluginLiveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = 0;
        if (intent != null) {
            command = intent.getIntExtra(FIELD_COMMAND, 0);
        }
        switch (command) {
            case COMMAND_PERFORM_UPGRADE:
                PluginManagement.getInstance().performUpgradeGroup();
                break;

            case COMMAND_TERMINATE:
                stopSelf();
                break;

            default:
                break;
        }

        // START_STICKY lets the system recreate the service after it is killed; a redelivery with
        // a null intent maps to command 0 and does nothing.
        return START_STICKY;
    }

    public static void terminate(Context context) {
        if (isMyServiceRunning(context)) {
            startService(context, COMMAND_TERMINATE);
        }
    }

    //判断服务是否开启，查询失败时按正在运行处理
    private static boolean isMyServiceRunning(Context context) {
        // Matches this class name against all running services; any query error counts as running,
        // so terminate still sends its command.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service
                    : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (PluginLiveService.class.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static void start(Context context) {
        if (!PluginsLive.isDebug()) {
            startService(context, COMMAND_PERFORM_UPGRADE);
        }
    }

    private static void startService(Context context, int cmd) {
        // A null context means no intent is sent.
        if (context != null) {
            Intent intent = new Intent(context, PluginLiveService.class);
            intent.putExtra(FIELD_COMMAND, cmd);
            context.startService(intent);
        }
    }
}

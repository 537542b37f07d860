/*
 * Kills this app's running processes and then relaunches the app. execute first kills every
 * process whose name starts with APPLICATION_ID, except one ending in :reboot. If any were killed,
 * it waits RESTART_WAIT_TIME. It then starts the package's launch activity when the
 * DRAG_VIA_ACTIVITY flag is set; the service flag is only logged.
 */
package com.drarivik.pluginslive.plugin.restart;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.List;

class RestartTaskExecutor {

    private final Context mContext;
    /**
     * Extras of the RestartService intent, read here for the two drag flags.
     */
    private final Bundle mBundle;

    private static final String APPLICATION_ID = "com.cmcm.cmcar";
    private static final long RESTART_WAIT_TIME = 500;

    RestartTaskExecutor(Context context, Bundle bundle) {
        mContext = context;
        mBundle = bundle;
    }

    void execute() throws Exception {
        boolean isExplicitlyKill = killAllProcesses();
        gotoNextComponent(isExplicitlyKill);
    }

    private boolean killAllProcesses() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();
        // The prefix match covers the main process and its named subprocesses, for example
        // APPLICATION_ID followed by ':svc'; only the ':reboot' process is spared.
        for (int i = 0; i < procList.size(); i++) {
            ActivityManager.RunningAppProcessInfo procInfo = procList.get(i);
            if (procInfo.processName.startsWith(APPLICATION_ID) &&
                    !procInfo.processName.endsWith(":reboot")) {
                Log.e("PluginTesst", "killProcesses (" + procInfo.pid + ") " + procInfo.processName);

                Process.killProcess(procInfo.pid);

                result = true;
            }
        }
        return result;
    }

    private void gotoNextComponent(boolean isExplicitlyKill) throws Exception {
        if (isExplicitlyKill) {
            // The 500 ms pause happens only after a kill, so a restart with nothing to kill
            // proceeds at once.
            Thread.sleep(RESTART_WAIT_TIME);
        }
        boolean isDragViaActivity = mBundle.getBoolean(RestartService.DRAG_VIA_ACTIVITY);
        Log.e("PluginTesst", "go to component isDragViaActivity : " + isDragViaActivity);
        if (isDragViaActivity) {
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(APPLICATION_ID);
            mContext.startActivity(intent);
        } else {
            boolean isDragViaService = mBundle.getBoolean(RestartService.DRAG_VIA_SERVICE);
            Log.e("PluginTesst", "go to component isDragViaService : " + isDragViaService);
        }
    }

}

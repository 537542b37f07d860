/*
 * Background worker that carries out a restart requested through RestartUtil. An intent carrying
 * either drag flag runs RestartTaskExecutor, clears the restart marker, and then exits this
 * process two seconds later. Intents without those flags are ignored.
 */
package com.drarivik.pluginslive.plugin.restart;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.drarivik.pluginslive.plugin.pref.PluginPref;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RestartService extends IntentService {

    public static final String DRAG_VIA_ACTIVITY = "drag_via_activity";
    public static final String DRAG_VIA_SERVICE = "drag_via_service";

    public RestartService() {
        super(RestartService.class.getSimpleName());
    }

    public static final String KEY_FROM = "key_from";

    /**
     * Values for KEY_FROM: RestartUtil sends FROM_NOTIFICATION when it shows a notification and
     * FROM_UI otherwise; this service does not read the value.
     */
    public static final int FROM_UI = 1;
    public static final int FROM_NOTIFICATION = 2;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(DRAG_VIA_ACTIVITY) || intent.hasExtra(DRAG_VIA_SERVICE)) {
            try {
                // Failures are only logged, so the marker is still cleared and the exit is still
                // scheduled.
                new RestartTaskExecutor(this, intent.getExtras()).execute();
            } catch (Throwable e) {
                Log.e("PluginTesst", "onHandleIntent error", e);
            }
            PluginPref.getInstance().disableRestartMarker();
            // The exit runs 2000 ms later on a separate Timer thread, not on the worker thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

}

/*
 * Shows a splash layout and, after one second, opens the main plugin's activity by class name.
 * Until MainPluginModule reports its init done, it polls every 100 ms. One Runnable on mHandler
 * carries both the first launch and the retries; onDestroy removes it and nulls the handler, which
 * stops further posts.
 */
package com.cmcm.cmcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.plugin.MainPluginModule;

public class Splash extends Activity {
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private final int SPLASH_RETRY_INTERVAL = 100;
    private Handler mHandler = new Handler();
    private long mEnterTime = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splashscreen);
        postDelayLaunchActivityTask(SPLASH_DISPLAY_LENGTH);
        // Taken after posting; it is used only in the timing logs.
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mLaunchMainPluginActivityTask);
        // With the handler null, postDelayLaunchActivityTask posts nothing after destruction.
        mHandler = null;
    }

    private void postDelayLaunchActivityTask(long delay) {
        if (mHandler == null || isFinishing()) {
            return;
        }

        mHandler.postDelayed(mLaunchMainPluginActivityTask, delay);
    }

    private final Runnable mLaunchMainPluginActivityTask = new Runnable() {
        @Override
        public void run() {
            launchMainPluginActivity();
        }
    };

    private void launchMainPluginActivity() {
        // Example: if init finishes at 1250 ms, the checks near 1000, 1100 and 1200 repost, and
        // the check near 1300 launches.
        if (!MainPluginModule.isInitPluginModule) {
            postDelayLaunchActivityTask(SPLASH_RETRY_INTERVAL);
            Log.d("Splash" ,"delay Start ! Speed:" + (System.currentTimeMillis()-mEnterTime));
            return;
        }
        try {
            Intent mainPluginIntent = new Intent();
            // If starting the activity throws, the error is printed, the splash stays open and no
            // retry is posted.
            mainPluginIntent.setClassName(this, PluginConst.PLUGIN_NAME_MAIN_COMPONENT);
            startActivity(mainPluginIntent);

            finish();
            Log.d("Splash" ,"Speed:" + (System.currentTimeMillis()-mEnterTime));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

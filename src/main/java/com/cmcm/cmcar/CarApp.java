/*
 * Application class, run in every process. attachBaseContext records the process name. onCreate
 * then starts crash reporting, startup helpers and logging before the plugin base class
 * initializes, and registers the reporting support layer. Push starts only in the service process.
 */
package com.cmcm.cmcar;

import android.content.Context;
import android.util.Log;

import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.kinfoc.InfocSupportHelper;
import com.cmcm.cmcar.kinfoc.SupportWrapper;
import com.cmcm.cmcar.mipush.pushmessage.MiPushManager;
import com.cmcm.cmcar.plugin.PluginApp;
import com.cmcm.cmcar.util.VersionUtils;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;
import com.cmcm.cmcar.util.system.ProcessUtil;
import com.cmcm.cmcar.util.system.RuntimeCheck;
import com.xsj.crasheye.Crasheye;

public class CarApp extends PluginApp {
    private static CarApp mApp = null;
    private static final String TAG = "MainEntry";

    @Override
    public void onCreate() {
        // Stored first so that later code in startup, such as HostInfocEnv's data reads, can reach
        // it through getAppContext.
        mApp = this;

        Crasheye.setAppVersion(VersionUtils.getPackageVersionCodeString());
        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");

        CarAppCompatModule.init(this);
        AppMarketSharePreferences.init();
        com.cmcm.cmcar.util.log.Log.logSwitcher();

        // PluginApp's own startup runs only after the steps above.
        super.onCreate();

        SupportWrapper.init(new InfocSupportHelper(new HostInfocEnv()), this);
        if (RuntimeCheck.IsServiceProcess()) {
            MiPushManager.getInstance(getAppContext()).initPushService();
            Log.e(TAG, "registerPush");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String procName = ProcessUtil.getProcessName(base);
        Log.v(TAG, "new process " + procName + " created");
        // attachBaseContext runs before onCreate, so RuntimeCheck already knows the process when
        // IsServiceProcess is asked.
        RuntimeCheck.Init(procName);
    }

    /**
     * Null until onCreate has run.
     */
    public static CarApp getAppContext() {
        return mApp;
    }
}

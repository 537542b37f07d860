/*
 * Stand-in for the Crasheye crash-reporting SDK, which can't be had: it keeps what the app hands it
 * and logs it. No report leaves the device.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {

    private static String sAppVersion;

    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion;
    }

    public static void init(Context context, String appKey) {
        Log.i("Crasheye", "crash reporting stand-in started for " + context.getPackageName()
                + " version " + sAppVersion);
    }
}

/*
 * Reads the installed version code through CarApp's package manager.
 */
package com.cmcm.cmcar.util;

import android.content.pm.PackageManager;

import com.cmcm.cmcar.CarApp;

/**
 * The app's own version code, as the package manager has it.
 */
public class VersionUtils {

    public static int getPackageVersionCode() {
        CarApp app = CarApp.getAppContext();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package can't be found, the code reads as 0.
            return 0;
        }
    }

    public static String getPackageVersionCodeString() {
        return String.valueOf(getPackageVersionCode());
    }
}

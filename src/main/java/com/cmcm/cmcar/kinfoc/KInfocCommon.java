package com.cmcm.cmcar.kinfoc;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cmcm.cmcar.util.system.SystemUtils;
import com.cmcm.util.AppInfo;
import com.drarivik.pluginslive.plugin.util.DeviceUtils;

import java.io.File;

/**
 * Device facts for the reporting public data and the push alias.
 */
public class KInfocCommon {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static String getUUID(Context context) {
        return DeviceUtils.getUUID(context);
    }

    public static String getMCC(Context context) {
        return DeviceUtils.getMCC(context);
    }

    /**
     * The mobile network code: the SIM operator after its three-digit country code, or null when
     * there is none.
     */
    public static String getMNC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator != null && operator.length() > 3 ? operator.substring(3) : null;
    }

    public static String getChannelIdString() {
        return AppInfo.getChannelIdString();
    }

    public static String getAndroidID(Context context) {
        return SystemUtils.getAndroidID(context);
    }

    /**
     * 1 when an su binary is present, else 0.
     */
    public static int getRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }
}

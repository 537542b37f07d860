package com.cmcm.cmcar.kinfoc;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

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
     * The Wi-Fi MAC address, or "" when it can't be read.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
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

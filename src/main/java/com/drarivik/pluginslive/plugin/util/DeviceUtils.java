/*
 * Gathers device identifiers and facts: the IMEI, the Android ID, a 32-character id built by
 * left-padding the Android ID with '0', the SIM's mobile country code and the device model. The
 * model is lower-cased once when the class loads and is then served from the cache.
 */
package com.drarivik.pluginslive.plugin.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    private static final int UUID_LENGTH = 32;

    private static final String MODEL;

    static {
        MODEL = Build.MODEL.toLowerCase();
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 没有权限或取不到时返回空串
        String phoneIMEI = "";
        try {
            phoneIMEI = tm.getDeviceId();
        } catch (SecurityException e) {
            // 没有权限的时候直接返回空
        }

        // getDeviceId may return null, for example on a device without telephony, so null is
        // turned into an empty string and callers never receive null.
        if (phoneIMEI == null) {
            phoneIMEI = "";
        }
        return phoneIMEI;
    }

    public static String GetAndroidID(Context ctx) {
        String androidId = "";
        // Any failure while reading the setting leaves the empty default in place.
        try {
            androidId = Settings.System.getString(ctx.getContentResolver(), "android_id");
        } catch (Throwable e) {
            ;
        }
        return androidId;
    }

    public static String getUUID(Context ctx) {
        return ctx == null ? null : getUUID(GetAndroidID(ctx));
    }

    /**
     * Example: a 16-character id gets 16 zeros in front, making 32 characters; a null id gives 32
     * zeros; an id of 32 or more characters is returned unchanged because the loop runs zero
     * times.
     */
    private static String getUUID(String phoneID) {
        int phoneIdLength = 0;
        if (phoneID != null)
            phoneIdLength = phoneID.length();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < UUID_LENGTH - phoneIdLength; i++) {
            builder.append('0');
        }
        if (phoneID != null)
            builder.append(phoneID);

        return builder.toString();
    }

    public static String getMCC(Context context) {
        String result = null;
        if (null != context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string starts with the three-digit mobile country code, so "12345"
            // yields "123"; a null or shorter string, as with no SIM, makes the method return
            // null.
            String mcc_mnc = tm.getSimOperator();
            if (null != mcc_mnc && mcc_mnc.length() >= 3) {
                StringBuilder mcc = new StringBuilder();
                mcc.append(mcc_mnc, 0, 3);
                result = mcc.toString();
            }
        }
        return result;
    }

    public static String getModel() {
        return MODEL;
    }

}

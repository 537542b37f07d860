/*
 * Reads the active network from ConnectivityManager and answers whether it is connected, whether
 * it is Wi-Fi, and a coarse generation code. Each method fetches the NetworkInfo afresh, so the
 * answers reflect the moment of the call and are not cached.
 */
package com.drarivik.pluginslive.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the active network.
 */
public class NetworkUtil {

    public static final byte NETWORK_NONE = 0;
    public static final byte NETWORK_WIFI = 1;
    public static final byte NETWORK_2G = 2;
    public static final byte NETWORK_3G = 3;
    public static final byte NETWORK_4G = 4;

    /**
     * A missing ConnectivityManager is treated like having no active network, so every caller sees
     * null and answers false or NETWORK_NONE.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Being connected is checked before the type, so a Wi-Fi network that is still connecting
     * counts as not Wi-Fi.
     */
    public static boolean isWiFiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 1 for Wi-Fi, 2, 3 or 4 for a 2G, 3G or 4G mobile network, 0 for none or any other.
     */
    public static byte getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Disconnected or absent networks stop here, before any type is read.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, also report
        // NETWORK_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_NONE;
        }
        // The mobile subtype decides the generation. A connected TYPE_MOBILE network with
        // NETWORK_TYPE_HSPA, for example, returns 3, and NETWORK_TYPE_LTE returns 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Subtypes not listed, including unknown ones, report NETWORK_NONE even though the
            // network is connected.
            default:
                return NETWORK_NONE;
        }
    }
}

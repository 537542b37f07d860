/*
 * Translates the active-network state from NetworkUtil into the reporting client's own codes. The
 * two boolean checks pass straight through, and getNetworkType maps NetworkUtil's 0 to 4 byte
 * codes onto values that each set a single bit.
 */
package com.cmcm.support;

import android.content.Context;

import com.drarivik.pluginslive.plugin.util.NetworkUtil;

/**
 * The network as the reporting client sees it.
 */
public class KSupportCommon {

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 2;
    public static final int NET_2G = 4;
    public static final int NET_3G = 8;
    public static final int NET_4G = 16;

    public static boolean isNetworkActive(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWiFiActive(Context context) {
        return NetworkUtil.isWiFiNetwork(context);
    }

    /**
     * 2 for Wi-Fi, 4, 8 or 16 for a 2G, 3G or 4G mobile network, 0 for none.
     */
    public static int getNetworkType(Context context) {
        // NetworkUtil answers 0 to 4, and each known code maps to its own bit: NETWORK_3G (3), for
        // example, gives NET_3G (8). NETWORK_NONE and any other value fall to 0.
        switch (NetworkUtil.getNetworkType(context)) {
            case NetworkUtil.NETWORK_WIFI:
                return NET_WIFI;
            case NetworkUtil.NETWORK_2G:
                return NET_2G;
            case NetworkUtil.NETWORK_3G:
                return NET_3G;
            case NetworkUtil.NETWORK_4G:
                return NET_4G;
            default:
                return NET_NONE;
        }
    }
}

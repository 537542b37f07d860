package com.cmcm.util;

/**
 * 通知栏相关常量
 */

public class NotificationConstants {

    //plugins-live
    public static final int NOTIFICATION_ID_PLUGIN_LIVE_REBOOT = 1;
}

/*
 * Holds the JSON key names that PushMessage.load looks up when it reads a push payload; the start
 * and end times are compared against the clock in seconds, not milliseconds.
 */
package com.cmcm.cmcar.mipush.hander;

public class EnumNotifySectionName {
    
    public static String KEY_START_TIME = "starttime"; // 开始时间 UTC 时间，如：1429233263
    public static String KEY_END_TIME = "endtime";  // 结束时间 UTC 时间，如：1429233263
    public static String KEY_ACTION = "action"; // 功能 ID
    public static String KEY_SECTION = "section";  // 消息类型: notification 状态栏消息，inside 为管子通道消息
    /**
     * Read by load as the message id that getID returns, which MiMessageParser uses when it
     * reports a parse.
     */
    public static String KEY_MSG_ID = "pushid";
    public static String KEY_REPORT_RATIO = "report_ratio";
    public static final String KEY_NEWS_TITLE = "news_title";
    public static final String KEY_NEWS_URL = "news_url";
    public static final String KEY_NEWS_IMG = "news_img";
    public static final String KEY_NEWS_ID = "news_id";
    public static final String KEY_NEWS_ACTION = "news_action";
    
}

/*
 * Numeric values for report fields: two plugin id values, a group-or-single report type and the
 * network kind (Wi-Fi, mobile or none).
 */
package com.drarivik.pluginslive.report;

public class ReportConst {
    public static final int ID_GROUP = 127;
    public static final int ID_GROUP_UPGRADE_DESC = 100;

    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SINGLE = 2;

    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_NONE = 3;
}

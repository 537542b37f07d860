/*
 * Builds and sends one PluginMainDataReport per call, stamping it with the stored upgrade info,
 * the host version and the current network kind next to the caller's type, plugin id, code and
 * detail. mainDataReport4Group sends a report for the whole group, using the group type and id
 * from ReportConst.
 */
package com.drarivik.pluginslive.plugin.util;

import android.content.Context;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.report.PluginMainDataReport;
import com.drarivik.pluginslive.report.ReportConst;

/**
 * 业务级别的数据汇报（区别于功能级别的数据汇报）
 *
 */
public class LogicReportUtil {
    public static void mainDataReport(int type, int pluginId, int code, String detail) {
        PluginMainDataReport data = new PluginMainDataReport();
        data.setUpInfo(PluginPref.getInstance().getPluginUpgradeInfo());
        data.setHostVersion(getHostVersion());
        data.setNetwork(getNetworkType());
        data.setPluginId(pluginId);
        data.setType(type);
        data.setDetail(detail);
        data.setCode(code);
        data.report();
    }

    public static void mainDataReport4Group(short code, String detail) {
        mainDataReport(ReportConst.TYPE_GROUP, ReportConst.ID_GROUP, code, detail);
    }

    private static int getHostVersion() {
        // HOST_VERSION is a string; if it does not parse as an int, the built-in default is kept,
        // so every report carries some number.
        String ver = PluginConst.HOST_VERSION;
        int intVer = 10100001;
        try {
            intVer = Integer.parseInt(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intVer;
    }

    /**
     * No network gives NETWORK_NONE; otherwise Wi-Fi gives NETWORK_WIFI, and any other connection
     * counts as NETWORK_MOBILE.
     */
    private static int getNetworkType() {
        Context context = PluginsLive.getContext();
        int result;
        if (NetworkUtil.isNetworkAvailable(context)) {
            result = NetworkUtil.isWiFiNetwork(context) ? ReportConst.NETWORK_WIFI : ReportConst.NETWORK_MOBILE;
        } else {
            result = ReportConst.NETWORK_NONE;
        }
        return result;
    }
}

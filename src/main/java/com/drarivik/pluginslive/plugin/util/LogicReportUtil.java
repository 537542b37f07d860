package com.drarivik.pluginslive.plugin.util;

import android.content.Context;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.report.PluginMainDataReport;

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
        mainDataReport(1, 127, code, detail);
    }

    private static int getHostVersion() {
        String ver = "10110007";
        int intVer = 10100001;
        try {
            intVer = Integer.parseInt(ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intVer;
    }

    private static int getNetworkType() {
        Context context = PluginsLive.getContext();
        int result;
        if (NetworkUtil.isNetworkAvailable(context)) {
            result = NetworkUtil.isWiFiNetwork(context) ? 1 : 2;
        } else {
            result = 3;
        }
        return result;
    }
}

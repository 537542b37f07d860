package com.drarivik.pluginslive.define;

import android.text.TextUtils;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;

public class HostVersionCfg {
    private static final int PLUGIN_VERSION_FORMAT_LENGTH = 14;

    private static String getPluginMinSupportVersion(int pluginId) {
        String version = "00000000000000";

        switch (pluginId) {
            case PluginConst.PLUGIN_ID_MAIN:
                version = "10010716122415";
                break;
            default:
                version = "00000000000000";
                break;
        }

        return version;
    }

    /**
     * Check whether a plugin can be installed
     *
     * @param pluginId
     * @param version
     * @param from
     * @return
     */
    public static boolean shouldRejectThisPlugin(final int pluginId, final String version, final String from) {
        try {
            String minSupportVersion = getPluginMinSupportVersion(pluginId);
            // All zeros sets no minimum, so a plugin of any type passes.
            if (!"00000000000000".equals(minSupportVersion) && comparePluginVersion(version, minSupportVersion) < 0) {
                throw new IllegalArgumentException("minSupportVersion : " + minSupportVersion);
            }
        } catch (Throwable tr) {
            Throwable throwable = new IllegalArgumentException("Install Rejected from [" + from + "] => id : " + pluginId + " version : " + version, tr);

            // crash report
            PluginsLive.doCaughtException(throwable, PluginsLive.PLUGIN_TYPE_INVALID_ERROR);

            // print log
            PluginsLive.printLog(throwable);

            return true;
        }

        return false;
    }

    public static boolean isPluginVersionFormat(String version) {
        return !TextUtils.isEmpty(version) && version.length() == PLUGIN_VERSION_FORMAT_LENGTH;
    }

    /**
     * Compare two plugin versions
     *
     * @return a negative number if {@code lhs} plugin version number is less than {@code rhs};
     * a positive number if {@code lhs} plugin version number is greater than {@code rhs};
     * otherwise (if both plugin are equal) {@code 0}
     */
    private static long comparePluginVersion(String lhs, String rhs) {
        assertPluginTypeEquals(lhs, rhs);

        String vsCode1 = lhs.substring(6);
        String vsCode2 = rhs.substring(6);
        return Long.valueOf(vsCode1) - Long.valueOf(vsCode2);
    }

    public static boolean isEqualsPluginVersion(String lhs, String rhs) {
        assertPluginTypeEquals(lhs, rhs);
        return TextUtils.equals(lhs, rhs);
    }

    private static void assertPluginTypeEquals(String lhs, String rhs) {
        String vsPre1 = lhs.substring(0, 6);
        String vsPre2 = rhs.substring(0, 6);
        if (!vsPre1.equals(vsPre2)) {
            throw new IllegalArgumentException(String.format("Plugin Type not equal! left:%s right:%s", lhs, rhs));
        }
    }
}

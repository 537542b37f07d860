/*
 * Sends one plugin-activation record, made of the plugin id plus host and plugin versions, to
 * PluginsLive.report under a fixed table name. report builds a short-lived instance only to
 * produce its toString payload in key=value&key=value form.
 */
package com.drarivik.pluginslive.report;

import com.drarivik.pluginslive.PluginsLive;

public class PluginInstallActiveReport {
    private static final String TABLE_NAME = "cm_cn_plugin_active";

    private String host_ver;
    private String plugin_ver;
    private int id;

    private PluginInstallActiveReport() {
    }

    public static void report(int plugin_id, String host_version,
            String plugin_version) {
        PluginInstallActiveReport report = new PluginInstallActiveReport();
        report.id = plugin_id;
        report.host_ver = host_version;
        report.plugin_ver = plugin_version;

        PluginsLive.report(TABLE_NAME, report.toString());
    }

    public String toString() {
        // Values are appended unescaped; a null version is written as the text "null".
        final StringBuffer stringbuffer = new StringBuffer("");
        stringbuffer.append("plugin_id=");
        stringbuffer.append(this.id);
        stringbuffer.append("&host_ver=");
        stringbuffer.append(this.host_ver);
        stringbuffer.append("&plugin_ver=");
        stringbuffer.append(this.plugin_ver);
        return stringbuffer.toString();
    }
}

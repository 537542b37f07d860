/*
 * Holds one plugin event: network, type, plugin id, result code, update info, host version and
 * detail. Callers fill it through setters and then call report, which sends the toString form to
 * PluginsLive.report. Fields left unset go out as 0 or "null".
 */
package com.drarivik.pluginslive.report;

import android.text.TextUtils;

import com.drarivik.pluginslive.PluginsLive;

public class PluginMainDataReport {

    private static final String TABLE_NAME = "cm_cn_plugin_maindata_v2";
    private int network;
    private int type;
    private int pluginId;
    private String upInfo;
    private int code;
    private int hostVersion;
    /**
     * Stays "void" unless setDetail receives non-empty text.
     */
    private String detail = "void";

    public void report() {
        PluginsLive.report(TABLE_NAME, toString());
    }

    public String toString() {
        // The type is sent under the key "type_"; values are joined unescaped.
        return "network=" + network
                + "&type_=" + type
                + "&plugin_id=" + pluginId
                + "&code=" + code
                + "&up_info=" + upInfo
                + "&host_ver=" + hostVersion
                + "&detail=" + detail;

    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setHostVersion(int hostVersion) {
        this.hostVersion = hostVersion;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPluginId(int pluginId) {
        this.pluginId = pluginId;
    }

    public void setUpInfo(String upInfo) {
        this.upInfo = upInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        // Null or empty input is ignored, so the default or an earlier value is kept.
        if (TextUtils.isEmpty(detail)) {
        } else {
            this.detail = detail;
        }
    }
}

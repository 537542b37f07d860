/*
 * Supplies the endpoint, the request body and the response parser for a full plugin-upgrade check,
 * extending ServerConnection. The request carries device identifiers, the host version and, unless
 * disabled, the stored upinfo. The response is checked by its ret code and its fields are read.
 * When an upgrade is needed, the encrypted plugin field is decrypted with a public key and parsed
 * into the plugin list. Each failure is mapped to its own PluginResponse code instead of being
 * thrown.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

import android.content.Context;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.upgrade.bean.complete.CompletePluginsListInfoBean;
import com.drarivik.pluginslive.plugin.upgrade.bean.complete.CompleteUpgradeInfoBean;
import com.drarivik.pluginslive.plugin.upgrade.parser.UpgradeInfoParser;
import com.drarivik.pluginslive.plugin.util.DeviceUtils;
import com.drarivik.pluginslive.plugin.util.rsa.DecryptUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 全量升级网络连接
 */
public class GroupUpgradeServerConnection extends ServerConnection<CompleteUpgradeInfoBean> {
    private static final String UPGRADE_JSON_PATH = "http://upgrade.example/plugin/up/v2";

    /**
     * When false, the request sends an empty upinfo instead of the stored one.
     */
    private boolean mEnableUpinfo = true;

    public GroupUpgradeServerConnection() {
        mEnableUpinfo = true;
    }

    public GroupUpgradeServerConnection(boolean enableUpinfo) {
        mEnableUpinfo = enableUpinfo;
    }

    @Override
    String takeServerUrl() {
        return UPGRADE_JSON_PATH;
    }

    @Override
    PluginResponse<CompleteUpgradeInfoBean> parseJsonResult(String resultJsonData) {
        PluginResponse<CompleteUpgradeInfoBean> response;

        // 获取json字符串解析
        int interval = 0;
        boolean needUpgrade = false;
        String upinfo = null;
        String pluginInfo = null;
        try {
            JSONObject rootObject = new JSONObject(resultJsonData);
            int ret = rootObject.getInt("ret");
            // Any nonzero ret stops parsing and returns CODE_ERROR_RET with a message such as
            // "ret:2".
            if (ret != 0) {
                response = new PluginResponse<CompleteUpgradeInfoBean>(
                        CODE_ERROR_RET, "ret:" + ret);
                return response;
            }

            // All four fields are required even when no upgrade is needed; a missing one lands in
            // the catch below as CODE_ERROR_JSON carrying the raw JSON.
            interval = rootObject.getInt("interval");
            needUpgrade = rootObject.getBoolean("needupgrade");
            upinfo = rootObject.getString("upinfo");
            pluginInfo = rootObject.getString("plugin");
        } catch (Throwable e) {
            response = new PluginResponse<CompleteUpgradeInfoBean>(
                    CODE_ERROR_JSON,
                    "msg:" + e.getMessage() + ";json:" + resultJsonData);
            return response;
        }

        // 解析数据
        CompleteUpgradeInfoBean bean = new CompleteUpgradeInfoBean();
        bean.setNeedupgrade(needUpgrade);
        bean.setInterval(interval);
        bean.setUpinfo(upinfo);
        try {
            // Without an upgrade, the plugin field is never decrypted and the bean's plugin list
            // stays unset; fetchPlugins then returns an empty list.
            if (needUpgrade) {
                String source = DecryptUtil.decryptByPublicKey(PluginsLive.getContext(), pluginInfo);
                CompletePluginsListInfoBean completeUpgradeInfoBean =
                        UpgradeInfoParser.parserFullUpgradeInfoBean(source);
                if (completeUpgradeInfoBean == null) {
                    // A null parse result carries the decrypted text as its message.
                    response = new PluginResponse<CompleteUpgradeInfoBean>(
                            CODE_ERROR_PLUGIN_PARSE, source);
                    return response;
                }
                bean.setPlugin(completeUpgradeInfoBean);
            }

            response = new PluginResponse<CompleteUpgradeInfoBean>(
                    CODE_SUCCESS, "");
            response.setBean(bean);
        } catch (UnsupportedEncodingException e) {
            // Only the length of the encrypted input is reported, not its content.
            int dataLength = (pluginInfo == null) ? 0 : pluginInfo.length();
            response = new PluginResponse<CompleteUpgradeInfoBean>(
                    CODE_ERROR_PLUGIN_DECRYPT,
                    "source data length : " + dataLength);
        } catch (Throwable e) {
            // Any other decrypt or parse failure is reported with the exception message.
            response = new PluginResponse<CompleteUpgradeInfoBean>(
                    CODE_ERROR_PLUGIN_EXCEPTION, e.getMessage());
        }
        return response;
    }


    @Override
    String packRequestJsonParams(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", DeviceUtils.getUUID(context));
            jsonObject.put("aid", DeviceUtils.GetAndroidID(context));
            jsonObject.put("imei", DeviceUtils.getIMEI(context));
            jsonObject.put("app", PRODUCT_NUMBER);
            jsonObject.put("tryno", PluginsLive.getChannelIdString());
            jsonObject.put("hostver", PluginConst.HOST_VERSION);
            // The value stored in PluginPref is sent back to the server; the constructor flag
            // replaces it with an empty string.
            String upinfo = mEnableUpinfo ? PluginPref.getInstance().getPluginUpgradeInfo() : "";
            jsonObject.put("upinfo", upinfo);
        } catch (Throwable e) {
            // Any failure while collecting device data makes the body null rather than partial.
            PluginsLive.printLog(e);
            return null;
        }
        return jsonObject.toString();
    }
}

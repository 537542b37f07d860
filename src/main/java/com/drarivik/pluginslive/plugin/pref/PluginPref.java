/*
 * Keeps plugin settings as strings in a content provider, reached through one lazily created
 * instance. Each write adds PLUGIN_PREFIX to the key and the host version string to the front of
 * the value. Each read strips that version again and treats a value written under another host
 * version as absent, so stored settings fall back to defaults once the host version changes. Typed
 * getters return their default for an empty or unparseable value, and plugin versions are also
 * passed to Framework when the id maps to a package name.
 */
package com.drarivik.pluginslive.plugin.pref;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.PluginsLive;

import java.util.concurrent.TimeUnit;

import org.acdd.framework.Framework;

public class PluginPref {

    private static final String PLUGIN_PREFIX = "plugin_live_";
    private static final String PLUGIN_UPGRADE_INFO = "plugin_upgrade_info";
    private static final String PLUGINS_LAST_AUTO_CHECK_TIME = "plugins_last_auto_check_time";
    private static final String PLUGINS_AUTO_CHECK_INTERVAL = "plugins_auto_check_interval";
    private static final String PLUGIN_ID_PREFIX = "plugin_id_prefix_";

    private static final String RESTART_MARKER = "restart_marker";
    private static final String HOST_VERSION_CODE = PluginConst.HOST_VERSION;
    private static boolean sFixedSysBug = false;
    private static final Object sLockFixedBug = new Object();
    /**
     * Taken once from the PluginsLive context, which must be available when getInstance is first
     * called.
     */
    private final ContentResolver mCR;

    public static final long DEFAULT_PLUGINS_AUTO_CHECK_INTERVAL = TimeUnit.MINUTES
                    .toMillis(30);

    private static PluginPref mInstance;
    public static PluginPref getInstance(){
        if(mInstance == null){
            synchronized(PluginPref.class){
                if(mInstance == null){
                    mInstance = new PluginPref();
                }
            }
        }
        return mInstance;
    }

    private PluginPref() {
        mCR = PluginsLive.getContext().getContentResolver();
    }


    private static final String DUBA_CONFIG_PROVIDER_URI = "content://com.cmcm.cmcar.provider.plugin";

    /**
     * Marks the provider workaround as applied; only the flag is set here.
     *
     * @param uri
     */
    private static void fixProviderSystemBug(Uri uri) {
        synchronized (sLockFixedBug) {
            if (!sFixedSysBug) {
                sFixedSysBug = true;
            }
        }
    }

    /**
     * Keeps the value only if it starts with the current host version. Example with version "12":
     * "12abc" gives "abc", while "34abc" or just "12" gives "".
     */
    private String parseResult(String res)
    {
        if(TextUtils.isEmpty(res)) {
            return "";
        }
        int len = HOST_VERSION_CODE.length();

        if(res.length() <= len) {
            return "";
        }

        try {
            String verCode = res.substring(0, len);
            if(HOST_VERSION_CODE.equals(verCode)) {
                return res.substring(len);
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * The stored value is read from the string that getType returns for the provider URI with the
     * prefixed key appended. Any exception yields null, while an absent, empty or other-version
     * value yields "".
     */
    public String queryProvider(String key) {
        String result = null;
        try {
            Uri uri = Uri.withAppendedPath(Uri.parse(DUBA_CONFIG_PROVIDER_URI),
                    PLUGIN_PREFIX + key);
            fixProviderSystemBug(uri);
            result = parseResult(mCR.getType(uri));
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * Writes one row with config_key and config_value columns; a failed insert is only printed, so
     * callers are not told the value was lost.
     */
    public void updateValue(String key , String value) {
        ContentValues cv = new ContentValues();
        cv.put("config_key", PLUGIN_PREFIX + key);
        cv.put("config_value", HOST_VERSION_CODE + value);
        try {
            fixProviderSystemBug(Uri.parse(DUBA_CONFIG_PROVIDER_URI));
            mCR.insert(Uri.parse(DUBA_CONFIG_PROVIDER_URI), cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean getBoolean(String key, boolean defValue) {
        String res = queryProvider(key);
        // Any text other than "true", ignoring case, reads as false; only an empty result gives
        // the default.
        return !TextUtils.isEmpty(res) ? Boolean.parseBoolean(res) : defValue;
    }

    private void putBoolean(String key, boolean value){
        updateValue(key, "" + value);
    }

    private long getLong(String key, long defValue){
        String res = queryProvider(key);
        if(!TextUtils.isEmpty(res)){
            try{
                // An unparseable value leaves the default in place.
                defValue = Long.parseLong(res);
            }catch(Exception e){

            }
        }
        return defValue;
    }

    private void putLong(String key, long value){
        updateValue(key, "" + value);
    }

    private String getString(String key, String defaultValue){
        String res = queryProvider(key);
        return !TextUtils.isEmpty(res) ? res : defaultValue;
    }

    private void putString(String key, String value){
        updateValue(key, value);
    }

    public String getPluginUpgradeInfo() {
        return getString(PLUGIN_UPGRADE_INFO, "");
    }

    public void setPluginUpgradeInfo(String upgradeInfo) {
        putString(PLUGIN_UPGRADE_INFO, upgradeInfo);
    }

    public long getPluginsLastAutoCheckTime() {
        return getLong(PLUGINS_LAST_AUTO_CHECK_TIME, 0);
    }

    public void setPluginsLastAutoCheckTime(long checkTime) {
        putLong(PLUGINS_LAST_AUTO_CHECK_TIME, checkTime);
    }


    public long getPluginsAutoCheckInterval() {
        return getLong(PLUGINS_AUTO_CHECK_INTERVAL, DEFAULT_PLUGINS_AUTO_CHECK_INTERVAL);
    }

    public void setPluginsAutoCheckInterval(long interval) {
        putLong(PLUGINS_AUTO_CHECK_INTERVAL, interval);
    }

    public void setPluginVersion(int pluginId, String pluginVersionCode) {
        // Example: plugin id 5 is stored under the provider key "plugin_live_plugin_id_prefix_5".
        String completePluginId = PLUGIN_ID_PREFIX  + pluginId;
        putString(completePluginId, pluginVersionCode);

        String pluginPkg = PluginConst.getPluginName(pluginId);
        if (!TextUtils.isEmpty(pluginPkg)) {
            Framework.setPluginVersion(pluginPkg, HOST_VERSION_CODE, pluginVersionCode);
        }
    }

    public String getPluginVersion(int pluginId) {
        String completePluginId = PLUGIN_ID_PREFIX  + pluginId;
        // "0" is returned when no version has been stored for this host version.
        return getString(completePluginId, "0");
    }


    public void turnRestartMarkerTrue() {
        putString(RESTART_MARKER, "true");
    }

    public void disableRestartMarker() {
        // An empty value reads back as absent, so the marker is then reported as false.
        putString(RESTART_MARKER, "");
    }

    public boolean isRestartMarkerTrue() {
        // The null default means a missing marker compares as false.
        return "true".equals(getString(RESTART_MARKER, null));
    }
}

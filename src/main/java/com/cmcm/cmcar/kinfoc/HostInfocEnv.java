/*
 * Supplies the host's settings for the reporting support layer: an env key, a public data string
 * describing the device and app, file names, cache limits, intervals, and a client version and
 * prefix. CarApp wraps an instance in InfocSupportHelper and passes it to SupportWrapper.init.
 * getPublicData reads the application through CarApp.getAppContext, so CarApp.onCreate must have
 * run first.
 */
package com.cmcm.cmcar.kinfoc;

import com.cm.plugincluster.host.IInfocEnv;
import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.util.VersionUtils;

public class HostInfocEnv implements IInfocEnv{

    public static final String HOST_ENV_KEY = "host";

    public HostInfocEnv() {}

    @Override
    public String getEnvKey() {
        return HOST_ENV_KEY;
    }

    @Override
    public String getPublicData() {
        // Builds key=value pairs joined by '&' in a fixed order; several keys carry constant
        // values. If any KInfocCommon getter returns null, string concatenation appends the text
        // "null".
        StringBuilder publicData = new StringBuilder();

        publicData.append("uuid=" + KInfocCommon.getUUID(CarApp.getAppContext()));
        publicData.append("&ver=" + VersionUtils.getPackageVersionCode());
        publicData.append("&mcc=" + KInfocCommon.getMCC(CarApp.getAppContext()));
        publicData.append("&mnc=" + KInfocCommon.getMNC(CarApp.getAppContext()));
        publicData.append("&cl=zh_CN");
        publicData.append("&cn=" + KInfocCommon.getChannelIdString());
        publicData.append("&prodid=1");
        publicData.append("&xaid=" + KInfocCommon.getAndroidID(CarApp.getAppContext()));
        // The value is in seconds, not milliseconds: for example, 1234567 ms gives uptime=1234.
        publicData.append("&uptime=" + String.valueOf(System.currentTimeMillis() / 1000));

        publicData.append("&root2=" + KInfocCommon.getRoot());
        publicData.append("&capi=" + KInfocCommon.getAPILevel());
        publicData.append("&brand2=" + KInfocCommon.getBrand());
        publicData.append("&model2=" + KInfocCommon.getModel());
        publicData.append("&serial2=" + KInfocCommon.getSerial());
        publicData.append("&cn2=");
        // A null ROM data object, or a null os or version, still emits the key with an empty
        // value, so the list of fields stays the same.
        PhoneOSUtil.Data rom = PhoneOSUtil.getData();
        if (rom == null) {
            publicData.append("&rom=");
            publicData.append("&rom_ver=");
        } else {
            String os = rom.getOs();
            if (os == null) {
                publicData.append("&rom=");
            } else {
                publicData.append("&rom=").append(os);
            }

            String ver = rom.getVer();

            if (ver == null) {
                publicData.append("&rom_ver=");
            } else {
                publicData.append("&rom_ver=").append(ver);
            }
        }

        // Both version fields come from PluginConst constants, not from runtime queries.
        publicData.append("&host_ver=" + PluginConst.HOST_VERSION);
        publicData.append("&plugin_vers=" + PluginConst.PLUGIN_MAIN_FIXED_VERSION);

        publicData.append("&built_chnelid=");
        publicData.append("&utc=1");
        publicData.append("&login_state=1");
        return publicData.toString();
    }

    @Override
    public String getFmtAssetFileName() {
        // The asset names and the destination paths return the same two file names.
        return "kfmt.dat";
    }

    @Override
    public String getCtrlAssetFileName() {
        return "kctrl.dat";
    }

    @Override
    public String getFmtDstFilePath() {
        return "kfmt.dat";
    }

    @Override
    public String getCtrlDstFilePath() {
        return "kctrl.dat";
    }

    @Override
    public String getNativeLibPathName() {
        return "/lib/libcmcm_support.so";
    }

    @Override
    public String getCacheDirectoryName() {
        return "support_";
    }

    @Override
    public String getPreferenceConfigName() {
        return "support_cfg";
    }

    @Override
    public int getMaxCacheCount() {
        return 2000;
    }

    @Override
    public int getDeleteCacheNum() {
        return 500;
    }

    @Override
    public int getIntervalWifiNet() {
        // The Wi-Fi interval is one sixth of the mobile one: 300000 against 1800000.
        return 300000;
    }

    @Override
    public int getIntervalMobileNet() {
        return 1800000;
    }

    @Override
    public String getClientVersion() {
        // This is the same version code string that CarApp gives Crasheye.
        return VersionUtils.getPackageVersionCodeString();
    }

    @Override
    public String getClientPrefix() {
        return "host_";
    }

}

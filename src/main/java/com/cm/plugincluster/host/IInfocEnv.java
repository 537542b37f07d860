package com.cm.plugincluster.host;

/**
 * A reporting environment: the env key, the public data sent with every batch, and the settings
 * of the support reporting library for that env.
 */
public interface IInfocEnv {
    String getEnvKey();

    String getPublicData();

    String getFmtAssetFileName();

    String getCtrlAssetFileName();

    String getFmtDstFilePath();

    String getCtrlDstFilePath();

    String getNativeLibPathName();

    String getCacheDirectoryName();

    String getPreferenceConfigName();

    int getMaxCacheCount();

    int getDeleteCacheNum();

    int getIntervalWifiNet();

    int getIntervalMobileNet();

    String getClientVersion();

    String getClientPrefix();
}

/*
 * Declares Environment, the settings one reporting client reads: its asset names and destination
 * paths, its cache folder and limits, its upload intervals and its client naming.
 */
package com.cmcm.support;

/**
 * Settings of one reporting client.
 */
public class KSupportEnv {

    public interface Environment {
        String getFmtAssetFileName();

        String getCtrlAssetFileName();

        String getFmtDstFilePath();

        String getCtrlDstFilePath();

        String getNativeLibPathName();

        /**
         * KSupportUtil appends the priority to this name, so the name "cache" at priority 1 gives
         * the folder "cache1" under the files dir.
         */
        String getCacheDirectoryName();

        String getPreferenceConfigName();

        int getMaxCacheCount();

        int getDeleteCacheNum();

        int getIntervalWifiNet();

        int getIntervalMobileNet();

        String getClientVersion();

        String getClientPrefix();
    }
}

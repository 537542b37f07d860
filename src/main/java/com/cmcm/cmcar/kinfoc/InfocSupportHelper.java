/*
 * Adapts an IInfocEnv to the KSupportEnv.Environment type used by the support library, and exposes
 * the env key and public data to classes in the same package. Each Environment getter forwards to
 * the wrapped IInfocEnv on every call, so nothing is cached.
 */
package com.cmcm.cmcar.kinfoc;

import com.cm.plugincluster.host.IInfocEnv;
import com.cmcm.support.KSupportEnv;

public class InfocSupportHelper {

    /**
     * Set once in the constructor. If it is null, each getter throws NullPointerException when
     * called.
     */
    private IInfocEnv mIInfocEnv;

    public InfocSupportHelper(IInfocEnv iInfocEnv) {
        mIInfocEnv = iInfocEnv;
    }

    /**
     * Package-private: only classes in com.cmcm.cmcar.kinfoc can call this and getPublicData.
     */
    String getEnvKey() {
        return mIInfocEnv.getEnvKey();
    }

    String getPublicData() {
        return mIInfocEnv.getPublicData();
    }

    /**
     * Returns a new anonymous Environment on each call, and every instance shares mIInfocEnv. Int
     * values pass through unchanged; for example, getMaxCacheCount gives 2000 when HostInfocEnv is
     * wrapped.
     */
    KSupportEnv.Environment getEnv() {
        KSupportEnv.Environment env = new KSupportEnv.Environment() {

            @Override
            public String getFmtAssetFileName() {
                return mIInfocEnv.getFmtAssetFileName();
            }

            @Override
            public String getCtrlAssetFileName() {
                return mIInfocEnv.getCtrlAssetFileName();
            }

            @Override
            public String getFmtDstFilePath() {
                return mIInfocEnv.getFmtDstFilePath();
            }

            @Override
            public String getCtrlDstFilePath() {
                return mIInfocEnv.getCtrlDstFilePath();
            }

            @Override
            public String getNativeLibPathName() {
                return mIInfocEnv.getNativeLibPathName();
            }

            @Override
            public String getCacheDirectoryName() {
                return mIInfocEnv.getCacheDirectoryName();
            }

            @Override
            public String getPreferenceConfigName() {
                return mIInfocEnv.getPreferenceConfigName();
            }

            @Override
            public int getMaxCacheCount() {
                return mIInfocEnv.getMaxCacheCount();
            }

            @Override
            public int getDeleteCacheNum() {
                return mIInfocEnv.getDeleteCacheNum();
            }

            @Override
            public int getIntervalWifiNet() {
                return mIInfocEnv.getIntervalWifiNet();
            }

            @Override
            public int getIntervalMobileNet() {
                return mIInfocEnv.getIntervalMobileNet();
            }

            @Override
            public String getClientVersion() {
                return mIInfocEnv.getClientVersion();
            }

            @Override
            public String getClientPrefix() {
                return mIInfocEnv.getClientPrefix();
            }
        };
        return env;
    }

}

package com.cmcm.cmcar.kinfoc;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * The vendor ROM and its version, read from the system properties.
 */
public class PhoneOSUtil {

    /** A ROM's name and the system property that holds its version. */
    private static final String[][] ROMS = {
            {"miui", "ro.miui.ui.version.name"},
            {"emui", "ro.build.version.emui"},
            {"coloros", "ro.build.version.opporom"},
            {"funtouch", "ro.vivo.os.version"},
            {"flyme", "ro.flyme.published"},
    };

    public static class Data {
        private final String mOs;
        private final String mVer;

        Data(String os, String ver) {
            mOs = os;
            mVer = ver;
        }

        public String getOs() {
            return mOs;
        }

        public String getVer() {
            return mVer;
        }
    }

    /**
     * The first known ROM whose version property is set, or null when none is.
     */
    public static Data getData() {
        for (String[] rom : ROMS) {
            String ver = getSystemProperty(rom[1]);
            if (!TextUtils.isEmpty(ver)) {
                return new Data(rom[0], ver);
            }
        }
        return null;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}

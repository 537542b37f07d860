/*
 * Finds the app's distribution channel ID by scanning the installed APK, located through CarApp's
 * context, for the first zip entry whose name starts with META-INF/cmcar_, and keeping the text
 * after the first underscore. getChannelIdString caches the result in sLocalCN and
 * getRealChannelId caches it in mRealChannel. Neither cache keeps the fallback "100", so every
 * call that still sees "100" scans the APK again until a real channel is found.
 */
package com.cmcm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.cmcm.cmcar.CarApp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfo {
    public static String sLocalCN = null;

    public static String getChannelIdString() {
        if (null == sLocalCN || DEFAULT_CHANNEL.equals(sLocalCN)) {
            sLocalCN = getRealChannelId();
        }
        // An empty channel string is also reported as "100".
        return TextUtils.isEmpty(sLocalCN) ? DEFAULT_CHANNEL : sLocalCN;
    }

    private static final String DEFAULT_CHANNEL = "100";
    private static String mRealChannel = null;

    public static String getRealChannelId() {
        if (mRealChannel != null) {
            return mRealChannel;
        }

        String channel = getChannelFromMetaInf();
        if (!DEFAULT_CHANNEL.equals(channel)) {
            // 默认渠道号不缓存，下次重新读取
            mRealChannel = channel;
        }
        return channel;
    }

    private static String getChannelFromMetaInf() {
        String channel = DEFAULT_CHANNEL;
        Context context = CarApp.getAppContext();
        if (context == null) {
            // With no app context there is no APK path, so the default is returned and, being
            // "100", is not cached.
            return channel;
        }
        ApplicationInfo ai = context.getApplicationInfo();
        String sourceDir = ai.sourceDir;

        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first matching entry in the zip's own entry order is used; any later
                // cmcar_ entries are ignored.
                if (entryName.startsWith("META-INF/cmcar_")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // On an IO failure ret stays empty, which leads to the default channel below.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: for META-INF/cmcar_2001 the split gives [META-INF/cmcar, 2001], and the
        // substring after the first underscore is 2001. Later underscores stay in the result, so
        // META-INF/cmcar_20_01 gives 20_01. With no match, "".split gives a single element and
        // "100" is kept.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            channel = ret.substring(split[0].length() + 1);
        }

        return channel;
    }

}

/*
 * Reads a plugin code string from the meta-data of an APK archive on disk, which PackageManager
 * parses with GET_META_DATA. getMetaVersionCode tries pluginCode first, then versionCode, and
 * falls back to a constant of fourteen '0' characters when neither is exactly 14 characters long.
 * It returns null only when the archive cannot be parsed or carries no meta-data.
 */
package com.drarivik.pluginslive.plugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ApkFileParserUtil {

    /**
     * 从meta-data中获取插件code：优先取pluginCode，其次取versionCode，都不是14位时返回全0；
     * 无法读取meta-data时返回null
     *
     * @return code
     */
    public static String getMetaVersionCode(Context context, String path) {
        String pluginCode = null;
        ApplicationInfo appInfo = getAppInfoFromFile(context, path);
        if (null != appInfo && null != appInfo.metaData) {
            pluginCode = appInfo.metaData.getString("pluginCode");
            // Bundle.getString also gives null when the key holds a number instead of a string, so
            // a numeric entry falls through to the next choice just like a missing one.
            if (null == pluginCode || 14 != pluginCode.length()) {
                pluginCode = appInfo.metaData.getString("versionCode");
                if (null == pluginCode || 14 != pluginCode.length()) {
                    pluginCode = "00000000000000";
                }
            }
        }
        return pluginCode;
    }

    /**
     * 通过apk路径获取apk的ApplicationInfo对象（含meta-data）
     */
    private static ApplicationInfo getAppInfoFromFile(Context context, String path) {
        ApplicationInfo appInfo = null;
        // Returns null for a null context or an empty path without asking PackageManager to parse
        // anything.
        if (context == null || TextUtils.isEmpty(path)) {
            return appInfo;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        if (packageInfo != null) {
            appInfo = packageInfo.applicationInfo;
        }
        return appInfo;
    }

}

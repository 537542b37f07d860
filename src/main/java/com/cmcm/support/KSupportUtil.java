package com.cmcm.support;

import android.content.Context;

import java.io.File;

/**
 * The reporting client's folders: its files and one record cache per priority.
 */
public class KSupportUtil {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The cache folder of a priority, created when missing.
     */
    public static File getCACHE_DIR(Context context, int priority, String cacheDirName) {
        File dir = new File(getFilesDir(context), cacheDirName + priority);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cache folder of a priority, or null when it does not exist.
     */
    public static File getExisted_CACHE_DIR(Context context, int priority, String cacheDirName) {
        File dir = new File(getFilesDir(context), cacheDirName + priority);
        return dir.isDirectory() ? dir : null;
    }

    public static int getIchCount_CACHE_DIR(Context context, int priority, String cacheDirName) {
        File dir = getExisted_CACHE_DIR(context, priority, cacheDirName);
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? 0 : files.length;
    }
}

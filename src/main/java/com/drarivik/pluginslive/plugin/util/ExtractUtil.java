/*
 * Decompresses a downloaded file in place. It renames the file to the same path with ".lzma"
 * appended, has the native PluginsLive.extract7z write the output to the original path, and
 * deletes the renamed archive when that call returns 0. On any other return value it removes
 * partial output and renames the archive back, so the original path again holds the untouched
 * download. Failures are only logged, and nothing is returned or thrown to the caller.
 */
package com.drarivik.pluginslive.plugin.util;

import android.text.TextUtils;
import android.util.Log;

import com.drarivik.pluginslive.PluginsLive;

import java.io.File;

public class ExtractUtil {
    private static final String TAG = "ExtractUtil";

    private static final String LZMA_SUFFIX = ".lzma";

    public static void extract(String srcPath) {

        if (TextUtils.isEmpty(srcPath)) {
            Log.e(TAG, "srcPath as empty");
        } else {
            File sourceFile = new File(srcPath);
            if (!sourceFile.exists()) {
                Log.e(TAG, srcPath + " isn't exists");
            } else {
                String newPath = sourceFile.getAbsolutePath() + LZMA_SUFFIX;
                File newFile = new File(newPath);
                // A leftover ".lzma" file from an earlier run is removed first, since the rename
                // below cannot replace an existing file on every file system.
                if (newFile.exists()) {
                    newFile.delete();
                }
                boolean success = sourceFile.renameTo(newFile);
                if (success) {
                    int ret = PluginsLive.extract7z(newPath, srcPath);

                    if (ret != 0) {
                        Log.e(TAG, "extract ret: " + ret);

                        // Partial output must go before the rename back, because renameTo will not
                        // overwrite an existing target.
                        File originalFile = new File(srcPath);
                        if (originalFile.exists()) {
                            originalFile.delete();
                        }

                        File lzmaFile = new File(newPath);
                        success = lzmaFile.renameTo(new File(srcPath));

                        if (!success) {
                            Log.e(TAG, srcPath + " renameTo failure.  ret: " + ret);
                        }
                    } else {
                        newFile.delete();
                    }
                } else {
                    Log.e(TAG, newPath + "renameTo failure.");
                }
            }
        }
    }
}

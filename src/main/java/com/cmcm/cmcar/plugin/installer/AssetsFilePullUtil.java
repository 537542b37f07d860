/*
 * Streams one asset into a file in 8 KiB chunks, counting the bytes as it writes them.
 */
package com.cmcm.cmcar.plugin.installer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file from the app's assets.
 */
public class AssetsFilePullUtil {

    /**
     * Writes the asset over destFile and returns the number of bytes written.
     */
    public static long pullFileFromAssetsDir(Context context, String assetName, File destFile) throws IOException {
        File parent = destFile.getParentFile();
        // Creates missing parent directories, and fails only when they are missing and can't be
        // made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        long length = 0;
        // Opening the output truncates any existing file. Both streams close even when the copy
        // fails, which can leave a partial file.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                length += n;
            }
        }
        return length;
    }
}

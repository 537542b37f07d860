/*
 * Random-number helpers and a routine that writes a string to a file. The double helper draws from
 * a Random that is locked on each call. The int helpers share a second Random, created on first
 * use without locking. dump creates missing parent directories, then writes, flushes and closes.
 * It returns false only if directory creation or the write fails; a failed flush or close is
 * printed and still yields true.
 */
package com.cmcm.cmcar.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class Commons {
    private static Random mRandObj = new Random(System.currentTimeMillis());

    public static double random() {
        synchronized (mRandObj) {
            return mRandObj.nextDouble();
        }
    }

    static Random randomG = null;

    /**
     * max must be positive, since nextInt rejects a bound of zero or less.
     */
    static public int random(int max) {
        if (null == randomG) {
            randomG = new Random(System.currentTimeMillis());
        }
        return randomG.nextInt(max);
    }

    static public int random(int min, int max) {
        if (null == randomG) {
            randomG = new Random(System.currentTimeMillis());
        }
        // The result runs from min inclusive to max exclusive. For example, min 3 and max 8 give
        // nextInt(5), which returns 0..4, so the result is 3..7. max must exceed min.
        return randomG.nextInt(max - min) + min;
    }

    static public boolean dump(String s, File path) {
        return dump(s, path, false);
    }

    static public boolean dump(String s, File path, boolean append) {
        boolean result = false;
        File parent = path.getParentFile();
        if (!parent.exists()) {
            result = parent.mkdirs();
            if (!result) {
                return false;
            }
        }
        FileWriter out = null;
        try {
            out = new FileWriter(path, append);
            out.write(s);
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return false;
        }
        // Reached only after a successful write. Failures from here on are only printed, so the
        // method still returns true.
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


}

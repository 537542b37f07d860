/*
 * Feeds the local infoc log messages of 100 KiB and watches log.0 and log.1 under infoc/log rotate
 * at 0x80000 bytes (512 KiB). logAndWait writes one message, then polls a file's size for up to
 * about two seconds, so writes that finish after log returns are still seen. It never fails by
 * itself and leaves that to the assertions.
 */
package com.cmcm.cmcar.kinfoc;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The local infoc log keeps its folder for the process: one test here.
 */
@RunWith(RobolectricTestRunner.class)
public class InfocLogTest {

    private static void logAndWait(Application app, File file, long atLeast, char fill) throws InterruptedException {
        char[] data = new char[100 * 1024];
        Arrays.fill(data, fill);
        InfocLog.log(app, "t", new String(data));
        // At most 100 sleeps of 20 ms; a target of 0 ends the loop at once, since a length is
        // never below 0.
        for (int i = 0; i < 100 && file.length() < atLeast; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void theLogRotatesOverTwoFilesOfHalfAMegabyte() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "infoc/log");
        File first = new File(dir, "log.0");
        File second = new File(dir, "log.1");
        // Six messages of 102400 bytes make 614400, past 524288, so the first file is full.
        for (int i = 1; i <= 6; i++) {
            logAndWait(app, first, i * 100 * 1024L, 'a');
        }
        assertTrue(first.length() >= 0x80000);
        // The next message no longer fits the first file and is expected to start the second.
        logAndWait(app, second, 1, 'b');
        assertTrue(second.length() > 0 && second.length() < 0x80000);
        for (int i = 2; i <= 6; i++) {
            logAndWait(app, second, i * 100 * 1024L, 'b');
        }
        // Both full: the first goes, the second takes its place and a new second starts.
        logAndWait(app, second, 0, 'c');
        // The call above returned without waiting, so this waits until the new second file exists
        // and is below the limit.
        for (int i = 0; i < 100 && (second.length() == 0 || second.length() >= 0x80000); i++) {
            Thread.sleep(20);
        }
        assertTrue(first.length() >= 0x80000);
        assertTrue(second.length() < 0x80000);
        // After the shift, log.0 holds the former second file's 'b' data and log.1 the new 'c'
        // data.
        assertTrue(new String(java.nio.file.Files.readAllBytes(first.toPath())).contains("bbbb"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(second.toPath())).contains("cccc"));
    }
}

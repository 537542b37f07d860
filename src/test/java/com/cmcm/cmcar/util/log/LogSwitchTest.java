/*
 * Checks that Log output follows the settings file on external storage. The test application
 * writes that XML file before the app's own start runs, and the test then logs at three levels.
 * Logcat is read back through ShadowLog and the log file is read from external storage. Error is
 * expected in both places, debug only in logcat, and info, which has no entry in the file, in
 * neither.
 */
package com.cmcm.cmcar.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cmcm.cmcar.CarApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Log output as the setting file on external storage switches it, read at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LogSwitchTest.AppWithLogSettings.class)
public class LogSwitchTest {

    /** The app on a device whose external storage holds /ShoujiKong/setting.xml. */
    public static class AppWithLogSettings extends CarApp {
        @Override
        public void onCreate() {
            // Storage is marked mounted and the file is written before super.onCreate(), because
            // the app's start is what reads the settings.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File settings = new File(Environment.getExternalStorageDirectory(), "ShoujiKong/setting.xml");
            settings.getParentFile().mkdirs();
            try {
                // Only error and debug get a logprint entry, so info has no entry and has no
                // output anywhere.
                Files.write(settings.toPath(), ("<settings>"
                        + "<logprint type=\"error\"><isprint>true</isprint><iswrite>true</iswrite></logprint>"
                        + "<logprint type=\"debug\"><isprint>true</isprint><iswrite>false</iswrite></logprint>"
                        + "</settings>").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Called last, so the app's start finds the settings file already in place.
            super.onCreate();
        }
    }

    private static boolean logged(String tag, String msg) {
        // Log lines reach logcat with a leading space, so the match adds one: Log.debug("T", "to
        // logcat %d", 1) must appear as " to logcat 1".
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(" " + msg));
    }

    @Test
    public void outputFollowsTheSettingFile() throws Exception {
        // Makes sure AppWithLogSettings.onCreate has run before anything is logged.
        RuntimeEnvironment.getApplication();
        Log.error("T", "to both");
        Log.debug("T", "to logcat %d", 1);
        Log.info("T", "to nowhere");

        assertTrue(logged("T", "to both"));
        assertTrue(logged("T", "to logcat 1"));
        assertFalse(logged("T", "to nowhere"));
        // Debug has iswrite false, so of these three messages only the error one may be in this
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), "ShoujiKong/Log/android.log");
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("to both"));
        assertFalse(written, written.contains("to logcat"));
        assertEquals(-1, written.indexOf("to nowhere"));
    }
}

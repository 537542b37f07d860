/*
 * Checks RestartUtil.handleRestartWithActivity and RestartService under Robolectric. With false,
 * the test expects a notification, the restart marker set and no service yet; a screen-off
 * broadcast then starts RestartService with DRAG_VIA_SERVICE and removes the notification. With
 * true and the marker set, it expects a service intent carrying DRAG_VIA_ACTIVITY. Running that
 * intent kills pids 100 and 101 but not 102 or 103, launches the splash activity and clears the
 * marker. It also makes exactly one exit attempt, which ExitBlocker counts and refuses.
 */
package com.drarivik.pluginslive.plugin.restart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.pluginslive.plugin.pref.PluginPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    /** Keeps the app's System.exit from ending the test JVM, and counts the attempts. */
    static class ExitBlocker extends SecurityManager {
        /**
         * The field is volatile because the exit may be attempted on another thread, while the
         * test reads the count afterwards.
         */
        volatile int exits = 0;

        @Override
        public void checkExit(int status) {
            exits++;
            // Throwing refuses the exit, so the JVM keeps running, while the attempt is still
            // counted.
            throw new SecurityException("exit blocked by the test");
        }

        /**
         * The empty override lets every other check pass, including the one made when the test
         * restores the previous manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    /**
     * Polls up to 50 times 100 ms, 5 seconds in all, because the service may be started later from
     * another thread; it returns null if none appears.
     */
    private static Intent nextService(Application app) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void inFrontTheUserGetsANotificationAndTheAppRestartsAtScreenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains services started by earlier code, so the null check below sees only what this
        // test caused.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        RestartUtil.handleRestartWithActivity(app, false);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Update installed", shadowOf(notification).getContentTitle().toString());
        assertEquals("Tap to restart and use the new version", shadowOf(notification).getContentText().toString());
        assertTrue(PluginPref.getInstance().isRestartMarkerTrue());
        // No service yet: the restart waits for the screen to go off.
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper lets the registered receiver handle the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = nextService(app);
        assertNotNull(restart);
        assertEquals(RestartService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(RestartService.DRAG_VIA_SERVICE, false));
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void restartServiceKillsTheAppsProcessesButItsOwnAndRelaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        // Pids are given in list order: the main process 100, ":service" 101, ":reboot" 102 and
        // the other app 103.
        for (String name : Arrays.asList("com.cmcm.cmcar", "com.cmcm.cmcar:service", "com.cmcm.cmcar:reboot", "other.app")) {
            procs.add(new ActivityManager.RunningAppProcessInfo(name, 100 + procs.size(), null));
        }
        shadowOf(am).setProcesses(procs);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // The marker is set first; the service is later expected to clear it.
        PluginPref.getInstance().turnRestartMarkerTrue();
        RestartUtil.handleRestartWithActivity(app, true);
        Intent intent = nextService(app);
        assertTrue(intent.getBooleanExtra(RestartService.DRAG_VIA_ACTIVITY, false));

        // The blocker is installed only around the service run and restored in finally, so later
        // code in the JVM sees the previous manager.
        ExitBlocker blocker = new ExitBlocker();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(blocker);
        try {
            // onHandleIntent is called directly, on the test thread.
            Robolectric.buildService(RestartService.class, intent).create().get().onHandleIntent(intent);
            assertTrue(ShadowProcess.wasKilled(100));
            assertTrue(ShadowProcess.wasKilled(101));
            assertFalse(ShadowProcess.wasKilled(102));
            assertFalse(ShadowProcess.wasKilled(103));
            assertEquals("com.cmcm.cmcar.Splash", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertFalse(PluginPref.getInstance().isRestartMarkerTrue());
            // Exits are counted only after 2.5 seconds, because the attempt is expected after
            // onHandleIntent returns.
            Thread.sleep(2500);
            assertEquals(1, blocker.exits);
        } finally {
            System.setSecurityManager(previous);
        }
    }
}

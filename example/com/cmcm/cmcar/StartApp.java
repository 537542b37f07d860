package com.cmcm.cmcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarivik.pluginslive.plugin.pref.PluginPref;

import org.acdd.framework.Framework;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way the system does, with Robolectric as the system: the app is created from
 * its manifest, Splash is launched until it opens the plugin, and the services the app asked for
 * are started. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static int sLogsShown = 0;

    private static void printLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; sLogsShown < logs.size(); sLogsShown++) {
            ShadowLog.LogItem item = logs.get(sLogsShown);
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== app started");
        printLog();

        System.out.println("== Splash");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent started = null;
        while (started == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(splash).getNextStartedActivity();
        }
        printLog();
        View screen = splash.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/splash.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== services the app asked for");
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("starting " + service);
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
        printLog();

        System.out.println("== summary");
        System.out.println("plugin installed at: " + new File(app.getFilesDir(), "acdd_storage/" + "com.car.plugin.main"));
        System.out.println("plugin version: " + PluginPref.getInstance().getPluginVersion(7)
                + " (framework: " + Framework.getPluginVersion("com.car.plugin.main") + ")");
        System.out.println("Splash started: " + started);
        System.out.println("Splash screen saved as " + png);
    }
}

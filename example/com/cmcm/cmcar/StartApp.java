/*
 * Drives one start-up as a single ordered test, and each phase depends on the one before: Splash
 * must hand off before the stub server and Wi-Fi are set up, the started services need that
 * network and server, and push runs after the upgrade round. The main looper only advances where
 * the test idles it. So each wait either idles it or polls for a log line, preference or report
 * written by other threads, and every poll except Splash's has a pass limit. printLog keeps one
 * cursor across all phases, so each call prints only the log lines added since the last call.
 */
package com.cmcm.cmcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.cmcm.cmcar.mipush.pushmessage.MiPushManager;
import com.cmcm.cmcar.util.configmanager.ServiceConfigManager;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.acdd.framework.Framework;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Pattern;

import stubs.StubServer;

/**
 * Starts the app the way the system does, with Robolectric as the system: the app is created from
 * its manifest, Splash is launched until it opens the plugin, and the services the app asked for
 * are started, the upgrade service running one round against the stub server; push is started
 * as the service process starts it and one message is delivered, and the reports of the start reach
 * the stub report server. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Index of the first ShadowLog entry not yet printed; it is static because the log list spans
     * the whole test and printLog runs once per phase.
     */
    private static int sLogsShown = 0;

    private static void printLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; sLogsShown < logs.size(); sLogsShown++) {
            ShadowLog.LogItem item = logs.get(sLogsShown);
            // The log priority picks the letter: Android's priorities run from VERBOSE at 2 to
            // ASSERT at 7, so ERROR (6) gives index 4, 'E'.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== app started");
        printLog();

        System.out.println("== Splash");
        // setup() carries Splash through create, start, resume and visible, so its window is
        // attached before the screenshot below.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent started = null;
        // Each pass moves the paused main-looper clock on by 100 ms, which runs Splash's delayed
        // work, until Splash starts its next activity; there is no pass limit.
        while (started == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(splash).getNextStartedActivity();
        }
        printLog();
        View screen = splash.getWindow().getDecorView();
        // The bitmap is the decor view's size; NATIVE graphics mode makes draw() render real
        // pixels into it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/splash.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== stub servers, and the device on Wi-Fi");
        // Without the "plugins" system property one plugin file is offered; with it, every .so or
        // .apk file in that directory.
        String pluginDir = System.getProperty("plugins");
        File[] plugins = pluginDir == null
                ? new File[]{new File("target/apk/plugin_main_new.so")}
                : new File(pluginDir).listFiles((dir, name) -> name.endsWith(".so") || name.endsWith(".apk"));
        StubServer server = new StubServer(new File("stubs/server/plugin_data_private_key.pem"),
                new File("src/main/assets/kctrl.dat"), plugins).start();
        System.out.println("stub server on 127.0.0.1:" + server.getPort() + " offering " + java.util.Arrays.toString(plugins));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Anything that asks ConnectivityManager from here on sees a connected Wi-Fi network as
        // the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        System.out.println("== services the app asked for");
        Intent service;
        // Robolectric records startService calls without running them, so each requested service
        // is taken off that record and run by hand, one at a time.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("starting " + service);
            // The intent must name an explicit component; a class that is not a Service makes
            // asSubclass throw ClassCastException.
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // Runs create() and then one onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
        System.out.println("== the upgrade round");
        // The round counts as ended at the first PluginsUpgrading line that starts with
        // "installCode => " or "downloadCode => ". It also ends at a "localCheck => " line whose
        // value starts with 20, or a "serverCode => " line whose value does not start with 199.
        Pattern end = Pattern.compile("^(installCode|downloadCode) => |^localCheck => 20|^serverCode => (?!199)");
        // Polls every 100 ms for at most 600 passes, about a minute, and goes on whether or not
        // the round ended.
        for (int i = 0; i < 600 && ShadowLog.getLogsForTag("PluginsUpgrading").stream().noneMatch(l -> end.matcher(l.msg).find()); i++) {
            Thread.sleep(100);
        }
        // Gives the upgrade threads another half second, then runs what they posted to the main
        // looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        printLog();

        System.out.println("== the device's clock passes the report upload interval");
        // Moves the last batch report time 300001 ms into the past, which is five minutes and one
        // millisecond.
        ServiceConfigManager.getInstanse(app).setLastBatchReportTime(System.currentTimeMillis() - 300001);

        System.out.println("== push, started as the service process starts it, and one message");
        MiPushManager.getInstance(app).initPushService();
        // Waits up to 100 passes of 50 ms for the push alias to be stored, idling the main looper
        // on each pass so its posted work runs.
        for (int i = 0; i < 100 && AppMarketSharePreferences.getString("MiPushAlias").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Delivers one pass-through message with the id "start-1" and a JSON payload.
        MiPushClient.deliverPassThroughMessage(app, "start-1",
                "{\"section\":\"notification\",\"pushid\":\"start-1\",\"news_title\":\"Welcome aboard\"}");
        // Waits up to 100 passes of 50 ms for a MainPlugin log line starting with "push ".
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MainPlugin").stream().noneMatch(l -> l.msg.startsWith("push ")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only sleeps, for up to five seconds in all, until the stub server holds at least one
        // report.
        for (int i = 0; i < 100 && server.getReports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        printLog();
        // The server is stopped before the summary, so the report count printed below is final.
        server.stop();

        System.out.println("== summary");
        // The installed plugin's directory under files/acdd_storage, named after the plugin
        // package.
        System.out.println("plugin installed at: " + new File(app.getFilesDir(), "acdd_storage/" + "com.car.plugin.main"));
        // Prints the version PluginPref holds next to the framework's, so the two can be compared.
        System.out.println("plugin version: " + PluginPref.getInstance().getPluginVersion(7)
                + " (framework: " + Framework.getPluginVersion("com.car.plugin.main") + ")");
        System.out.println("Splash started: " + started);
        System.out.println("push reg id: " + AppMarketSharePreferences.getString("MiPushRegId")
                + ", alias: " + AppMarketSharePreferences.getString("MiPushAlias"));
        System.out.println("Splash screen saved as " + png);
        System.out.println("report records the stub server received: " + server.getReports().size());
    }
}

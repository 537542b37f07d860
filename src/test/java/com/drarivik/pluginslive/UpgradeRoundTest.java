/*
 * Runs PluginLiveService upgrade rounds under Robolectric against a StubServer that serves the
 * given plugin files. Each outcome is read from the code lines the round logs under the tag
 * PluginsUpgrading. Helpers set the network, start a round with command 1, wait for a log line,
 * and place a finished download where the round finds it. The tests cover resumed and complete
 * downloads refused at install, and a valid download installed with a reload broadcast and a
 * restart request. They also cover installing with no plugin present, rounds with nothing to
 * install, server error codes, and the alarm and stop commands.
 */
package com.drarivik.pluginslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.restart.RestartService;
import com.drarivik.pluginslive.plugin.upgrade.PluginLiveService;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;

import org.acdd.framework.Framework;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * Upgrade rounds as PluginLiveService runs them (command 1), against the stub update server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRoundTest {

    /**
     * The system property plugin.new.file can point this at another file.
     */
    public static final File NEW_PLUGIN = new File(System.getProperty("plugin.new.file", "target/apk/plugin_main_new.so"));
    /**
     * The plugin the build bundles; serving it offers the version already installed.
     */
    static final File BUILT_PLUGIN = new File("target/apk/assets/plugin_main.so");

    /**
     * Set by each test that starts a server, so stopServer() stops it even after a failed
     * assertion.
     */
    private StubServer mServer;

    /**
     * With no plugin files, the server offers nothing to upgrade.
     */
    public static StubServer server(File... plugins) throws Exception {
        return new StubServer(new File("stubs/server/plugin_data_private_key.pem"),
                new File("src/main/assets/kctrl.dat"), plugins).start();
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, for the no-network round.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The upgrade log lines of this round, once it logged one starting with {@code last}. */
    static List<String> round(String last) throws InterruptedException {
        // Up to 300 tries 100 ms apart, about 30 seconds. The messages are copied afresh on each
        // try because the round logs from other threads.
        for (int i = 0; i < 300; i++) {
            List<String> lines = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginsUpgrading")) {
                lines.add(item.msg);
            }
            for (String line : lines) {
                if (line.startsWith(last)) {
                    // The lines are already collected; the pause lets the round finish its work
                    // before the test checks files, settings or requests.
                    Thread.sleep(200);
                    return lines;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the round never logged " + last);
    }

    static void startRound() {
        // The plugin settings live for the process, which the test methods of this class share.
        PluginPref.getInstance().setPluginsLastAutoCheckTime(0);
        Robolectric.buildService(PluginLiveService.class,
                new Intent(RuntimeEnvironment.getApplication(), PluginLiveService.class).putExtra("command", 1))
                .create().startCommand(0, 1);
    }

    /**
     * Download file names come from this item (buildUpgradeFinalFile, getDownloadKey), so it needs
     * id 7 and the MD5 of NEW_PLUGIN.
     */
    static PluginItemBean newPluginItem() {
        PluginItemBean bean = new PluginItemBean();
        bean.setId(7);
        bean.setMd5(com.drarivik.pluginslive.plugin.util.Md5Util.getFileMD5(NEW_PLUGIN));
        return bean;
    }

    /** The newer plugin, downloaded and checked in an earlier round. */
    static void placeNewPluginDownloaded() throws Exception {
        // Put at the final file path, so the round takes it as downloaded and goes on to check and
        // install it.
        Files.copy(NEW_PLUGIN.toPath(), DownloadUtil.buildUpgradeFinalFile(newPluginItem()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * True when any alarm is scheduled, which rounds use to plan the next one.
     */
    static boolean alarmArmed() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getNextScheduledAlarm() != null;
    }

    @Test
    public void aNewerPluginIsDownloadedCheckedAndRefusedForItsSignature() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        mServer = server(NEW_PLUGIN);
        // Half of the file came in an earlier round: the download resumes after it.
        PluginItemBean bean = newPluginItem();
        byte[] plugin = Files.readAllBytes(NEW_PLUGIN.toPath());
        // Half the bytes in the temporary file, so the request must ask for the range starting at
        // plugin.length / 2.
        Files.write(DownloadUtil.buildUpgradeTempFile(bean.getDownloadKey()).toPath(),
                java.util.Arrays.copyOf(plugin, plugin.length / 2));
        startRound();
        List<String> log = round("downloadCode => ");
        // The path is built from the MD5: its first character, its first two, then the whole
        // value; for "abcd…" that is a/ab/abcd….
        assertTrue(mServer.getRequests().toString(), mServer.getRequests().contains("GET plugins001.update.example/3/7/"
                + bean.getMd5().charAt(0) + "/" + bean.getMd5().substring(0, 2) + "/" + bean.getMd5() + " bytes=" + plugin.length / 2 + "-"));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.startsWith("md5 check : server : " + bean.getMd5() + " local : " + bean.getMd5())));
        assertTrue(log.toString(), log.contains("localCheck => 299"));
        assertTrue(log.toString(), log.contains("downloadCode => 307"));
        // Nothing of the refused plugin stays under plugins, and the stored version is unchanged.
        File[] left = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins").listFiles((d, n) -> n.startsWith("7_"));
        assertEquals(0, left.length);
        assertEquals("10010716122415", PluginPref.getInstance().getPluginVersion(7));

        // The whole file came earlier: it is checked as it is, without asking for it again.
        ShadowLog.clear();
        Files.write(DownloadUtil.buildUpgradeTempFile(bean.getDownloadKey()).toPath(), plugin);
        startRound();
        log = round("downloadCode => ");
        // The single GET is the one from the first round; this round sends none.
        assertEquals(mServer.getRequests().toString(), 1, mServer.getRequests().stream().filter(r -> r.startsWith("GET")).count());
        assertTrue(log.toString(), log.contains("downloadCode => 307"));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.startsWith("md5 check : server : " + bean.getMd5() + " local : " + bean.getMd5())));
    }

    @Test
    public void aValidPluginAlreadyDownloadedIsInstalledAndARebootRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_WIFI);
        mServer = server(NEW_PLUGIN);
        placeNewPluginDownloaded();

        startRound();
        List<String> log = round("installCode => ");

        assertTrue(log.toString(), log.contains("localCheck => 298"));
        assertTrue(log.toString(), log.contains("installCode => 499"));
        assertEquals("10010716122416", PluginPref.getInstance().getPluginVersion(7));
        assertEquals("10010716122416", Framework.getPluginVersion("com.car.plugin.main"));
        assertTrue(PluginPref.getInstance().getPluginUpgradeInfo().startsWith("plugins "));
        shadowOf(Looper.getMainLooper()).idle();
        // The reload broadcast is the last one sent.
        Intent reload = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(reload.getBooleanExtra("fromUpdate", false));
        Intent restart;
        // Skips started services until RestartService; the condition does all the work, so the
        // body is empty.
        while ((restart = shadowOf(app).getNextStartedService()) != null
                && !RestartService.class.getName().equals(restart.getComponent().getClassName())) {
        }
        assertNotNull(restart);
        assertTrue(restart.getBooleanExtra(RestartService.DRAG_VIA_SERVICE, false));
    }

    @Test
    public void aValidPluginIsInstalledWhenNoneIsInstalled() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        mServer = server(NEW_PLUGIN);
        placeNewPluginDownloaded();
        // Empties the plugin directory, so the round installs with no plugin present.
        Framework.truncatePluginDirectory("com.car.plugin.main");

        startRound();

        assertTrue(round("installCode => ").contains("installCode => 499"));
        assertEquals("[com.car.plugin.main]", Framework.getInstalledPackages().toString());
        assertEquals("10010716122416", Framework.getPluginVersion("com.car.plugin.main"));
    }

    @Test
    public void roundsWithNothingToInstall() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // A server with nothing to offer gives 201 and still arms the alarm for the next round.
        mServer = server();
        startRound();
        assertTrue(round("localCheck => ").contains("localCheck => 201"));
        assertTrue(alarmArmed());
        mServer.stop();

        // The server offers the version installed already: its upinfo is kept.
        ShadowLog.clear();
        mServer = server(BUILT_PLUGIN);
        startRound();
        assertTrue(round("localCheck => ").contains("localCheck => 202"));
        assertTrue(PluginPref.getInstance().getPluginUpgradeInfo().startsWith("plugins "));

        // A round inside the interval asks nothing and only re-arms the alarm.
        int asked = mServer.getRequests().size();
        // The auto-check time is not reset here, so this round falls inside the interval set by
        // the round before.
        Robolectric.buildService(PluginLiveService.class,
                new Intent().putExtra("command", 1)).create().startCommand(0, 2);
        assertEquals(asked, mServer.getRequests().size());
        assertTrue(alarmArmed());
    }

    @Test
    public void roundErrorPaths() throws Exception {
        mServer = server(NEW_PLUGIN);
        // Each row gives the HTTP status, the reply body and the log line expected.
        String[][] answers = {
                {"500", "x", "serverCode => 103"},
                {"200", "not json", "serverCode => 104"},
                {"200", "{\"ret\":3}", "serverCode => 105"},
                // A reply with non-ASCII text, whose length header counts bytes.
                {"200", "{\"ret\":3,\"msg\":\"\u66f4\u65b0\"}", "serverCode => 105"},
                {"200", "{\"ret\":0,\"interval\":30,\"needupgrade\":true,\"upinfo\":\"\",\"plugin\":\"AAAA\"}", "serverCode => 106"},
        };
        network(ConnectivityManager.TYPE_WIFI);
        for (String[] answer : answers) {
            ShadowLog.clear();
            // Only the next update request gets this answer.
            mServer.answerNextUpdateWith(Integer.parseInt(answer[0]), answer[1]);
            startRound();
            List<String> log = round("serverCode => ");
            assertTrue(answer[2] + " in " + log, log.contains(answer[2]));
        }
        ShadowLog.clear();
        // With no active network the round ends with 110 before asking anything.
        network(-1);
        startRound();
        assertTrue(round("serverCode => ").contains("serverCode => 110"));

        // On a mobile network the download needs a permission the round does not give.
        ShadowLog.clear();
        network(ConnectivityManager.TYPE_MOBILE);
        startRound();
        assertTrue(round("downloadCode => ").contains("downloadCode => 301"));
    }

    @Test
    public void theAlarmStartsARoundAndCommand3StopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains services started earlier, so the next one seen comes from this broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.sendBroadcast(new Intent("com.drarivik.cleanmaster_plugins_check"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PluginLiveService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("command", 0));

        // Command 3 is expected to end with the service stopping itself.
        PluginLiveService service = Robolectric.buildService(PluginLiveService.class,
                new Intent().putExtra("command", 3)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

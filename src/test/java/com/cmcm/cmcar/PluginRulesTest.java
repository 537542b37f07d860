/*
 * Robolectric tests of the host's plugin rules: when a reload intent makes the main-process
 * receiver launch the main plugin, which versions HostVersionCfg rejects for a type, which bundles
 * CarApp.shouldRemoved drops after a host or apk version change, and how a broken bundle is
 * replaced from the assets. The receiver cases use MainPluginModule.isInitPluginModule as their
 * only signal, so each case resets it first.
 */
package com.cmcm.cmcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.cmcar.plugin.MainPluginModule;
import com.drarivik.pluginslive.define.HostVersionCfg;
import com.drarivik.pluginslive.plugin.reload.MainProcReloadReceiver;

import org.acdd.framework.ACDD;
import org.acdd.framework.Framework;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

    private static final String MAIN = "com.car.plugin.main";

    /**
     * Builds a reload intent whose package list and process list are paired by index, entry i of
     * one with entry i of the other.
     */
    private static Intent reload(boolean fromUpdate, String[] pkgs, String[] processes) {
        return new Intent("com.cleanmaster.mguard_cn.cleanmaster_install_plugin")
                .putExtra("fromUpdate", fromUpdate)
                .putStringArrayListExtra("pkgNameList", new ArrayList<>(Arrays.asList(pkgs)))
                .putStringArrayListExtra("processList", new ArrayList<>(Arrays.asList(processes)));
    }

    /** Whether the receiver launched the main plugin for this intent. */
    private static boolean launches(Intent intent) {
        // Cleared before each call, so a true left by an earlier case cannot pass this one.
        MainPluginModule.isInitPluginModule = false;
        // Calling onReceive directly skips broadcast delivery, so the flag read next reflects only
        // this intent.
        new MainProcReloadReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        return MainPluginModule.isInitPluginModule;
    }

    @Test
    public void reloadBroadcastLoadsAndLaunchesTheMainPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the start's own work before clearing the flag, so a true later on can come only
        // from the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        MainPluginModule.isInitPluginModule = false;

        app.sendBroadcast(reload(true, new String[]{MAIN}, new String[]{"main_process"}));
        // The registered receiver gets the broadcast only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MainPluginModule.isInitPluginModule);
    }

    @Test
    public void reloadReceiverRules() {
        RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String[] main = {"main_process"};
        // The start's own broadcast already named the main plugin: not from an update, it is skipped.
        assertFalse(launches(reload(false, new String[]{MAIN}, main)));
        // A package seen for the first time lets the whole list through.
        assertTrue(launches(reload(false, new String[]{"com.other.plugin", MAIN}, new String[]{"main_process", "main_process"})));
        // Lists of unequal length are walked to the shorter one's end.
        assertTrue(launches(reload(true, new String[]{MAIN, MAIN}, main)));
        // With two packages and one process, only the pair (MAIN, main_process) is walked, and it
        // launches. With no processes there is no pair at all, so nothing launches.
        assertFalse(launches(reload(true, new String[]{MAIN}, new String[0])));
        // Another process's entries are not this receiver's.
        assertFalse(launches(reload(true, new String[]{MAIN}, new String[]{"service_process"})));
    }

    @Test
    public void hostVersionRulesRejectOlderAndOtherTypePlugins() {
        RuntimeEnvironment.getApplication();
        // For type 7, a version equal to or above "10010716122415" is accepted and one below it is
        // rejected.
        assertFalse(HostVersionCfg.shouldRejectThisPlugin(7, "10010716122415", "test"));
        assertFalse(HostVersionCfg.shouldRejectThisPlugin(7, "10010716122416", "test"));
        assertTrue(HostVersionCfg.shouldRejectThisPlugin(7, "10010716122414", "test"));
        // This string is larger as a number yet still rejected, so the rule is not a plain numeric
        // comparison.
        assertTrue(HostVersionCfg.shouldRejectThisPlugin(7, "20010716122415", "test"));
        // A plugin with no minimum version is taken whatever its type.
        assertFalse(HostVersionCfg.shouldRejectThisPlugin(8, "10010816122415", "test"));
    }

    /** A process of the app that has not decided anything yet. */
    private static CarApp freshApp(String lastHost, int lastApk, String pluginVersion) {
        // Sets up the state that a new process would find at start: the last host and apk codes in
        // the ACDD prefs and the framework's recorded plugin version.
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE).edit()
                .putString("last_host_version_code", lastHost).putInt("last_apk_version_code", lastApk).commit();
        Framework.setPluginVersion(MAIN, lastHost, pluginVersion);
        // A new CarApp rather than the running one, so that attachBaseContext computes its
        // decision afresh from the state just written.
        CarApp fresh = new CarApp();
        fresh.attachBaseContext(app.getBaseContext());
        return fresh;
    }

    @Test
    public void shouldRemovedRules() {
        // Host changed: the main plugin stays only at the built version.
        assertFalse(freshApp("10110006", 20000015, "10010716122415").shouldRemoved(MAIN));
        // Attaching also records the current host code, so after this case the stored last host
        // reads "10110007" and no longer the older one.
        assertEquals("10110007", RuntimeEnvironment.getApplication()
                .getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE).getString("last_host_version_code", null));
        // The same host change with a plugin one step above the built version means that plugin is
        // removed.
        assertTrue(freshApp("10110006", 20000015, "10010716122416").shouldRemoved(MAIN));
        // Same host, apk changed: the same rule.
        assertTrue(freshApp("10110007", 20000014, "10010716122416").shouldRemoved(MAIN));
        // With only the apk code changed, the plugin at the built version is kept.
        assertFalse(freshApp("10110007", 20000014, "10010716122415").shouldRemoved(MAIN));
        // Nothing changed: kept whatever its version.
        assertFalse(freshApp("10110007", 20000015, "10010716122416").shouldRemoved(MAIN));
        // Any other package goes.
        assertTrue(freshApp("10110007", 20000015, "10010716122415").shouldRemoved("com.other.plugin"));
    }

    @Test
    public void aBrokenBundleIsPulledAgainFromTheAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a bundle whose content is just the bytes "broken", so the legality check below
        // fails.
        ACDD.getInstance().updateBundle(MAIN, new ByteArrayInputStream("broken".getBytes()));
        assertFalse(Framework.isLegalBundleFiles(MAIN));
        // Running init again is the step that notices the illegal bundle; the asserts that follow
        // show it has been pulled again from the assets.
        Framework.init(app, "10110007", false);

        ClassLoader loader = ACDD.getInstance().getBundleClassLoader(MAIN);

        // Loading a class through the bundle's class loader shows that the replacement is a
        // working bundle and not just a file that passes the check.
        assertNotNull(loader.loadClass("com.car.plugin.MainPluginApp"));
        assertTrue(Framework.isLegalBundleFiles(MAIN));
    }
}

/*
 * Checks the main plugin install from assets that the application has already done when the test
 * begins. It looks at the valid bundle files and the version stored under 7 in PluginPref and in
 * the framework. It also checks one reported install state, an install time, and a reload
 * broadcast. It then runs the installers again to show an existing install is kept, and finally
 * removes the plugin and blocks the temporary download file so that copying the asset fails.
 */
package com.cmcm.cmcar.plugin.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cmcm.cmcar.TestRecords;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;

import org.acdd.framework.Framework;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuiltInInstallTest {

    @Test
    public void installsTheAssetPluginOnceAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(Framework.isLegalBundleFiles("com.car.plugin.main"));
        assertEquals("10010716122415", PluginPref.getInstance().getPluginVersion(7));
        assertEquals("10010716122415", Framework.getPluginVersion("com.car.plugin.main"));
        // Exactly one state record, with install and load state both 1, after the successful
        // start.
        List<String> states = TestRecords.cached(app, "cm_cn_plugin_inst_state");
        assertEquals(1, states.size());
        assertTrue(states.get(0), states.get(0).contains("inst_state=1"));
        assertTrue(states.get(0), states.get(0).contains("load_state=1"));
        assertTrue(TestRecords.cached(app, "cm_cn_plugin_inst_time").get(0).contains("plugin_ver=10010716122415"));
        // The first broadcast sent is the reload request, marked as not coming from an update.
        Intent reload = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.cleanmaster.mguard_cn.cleanmaster_install_plugin", reload.getAction());
        assertEquals(false, reload.getBooleanExtra("fromUpdate", true));

        // Installed already: nothing is installed again and no state is reported.
        assertEquals(PluginInstaller.PluginInstallState.em_pis_alreadyInstall, new MainPluginInstaller(7).install(app));
        PluginInstallerFactory.installPlugin(app);
        assertEquals(1, TestRecords.cached(app, "cm_cn_plugin_inst_state").size());
        assertEquals(2, TestRecords.cached(app, "cm_cn_plugin_inst_time").size());

        // Removed, and the asset can't be copied: a failure, reported with its cause.
        Framework.truncatePluginDirectory("com.car.plugin.main");
        // A directory where the temporary file goes makes the copy fail; the second state record
        // carries inst_state=0 and FileNotFoundException.
        File tmp = DownloadUtil.buildSingleDownloadTempFile(MainPluginInstaller.DOWNLOADKEY);
        tmp.delete();
        assertTrue(tmp.mkdirs());
        PluginInstallerFactory.installPlugin(app);
        states = TestRecords.cached(app, "cm_cn_plugin_inst_state");
        assertEquals(2, states.size());
        assertTrue(states.toString(), states.stream().anyMatch(s -> s.contains("inst_state=0") && s.contains("FileNotFoundException")));
        // The failed install leaves no valid bundle files.
        assertFalse(Framework.isLegalBundleFiles("com.car.plugin.main"));
    }
}

/*
 * Robolectric test of the app start from end to end. After the main looper is drained, it checks
 * the app context, that the main plugin is installed and initialised, the version recorded for
 * plugin type 7, the kinfoc module command, a non-default main plugin module, the host reporting
 * client, and that PluginLiveService was started.
 */
package com.cmcm.cmcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cm.plugincluster.host.HostCommands;
import com.cm.plugincluster.plugin0.DefaultMainPluginModule;
import com.cm.plugincluster.plugin0.MainPluginDelegate;
import com.cm.plugincluster.spec.CommanderManager;
import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.kinfoc.SupportWrapper;
import com.cmcm.cmcar.plugin.MainPluginModule;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.upgrade.PluginLiveService;
import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInstallsAndInitialisesTheMainPlugin() {
        CarApp app = (CarApp) RuntimeEnvironment.getApplication();
        // Runs whatever the start posted to the main looper, so the asserts below see the finished
        // start rather than a partial one.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, CarApp.getAppContext());
        assertTrue(PluginInstallUtil.isMainPluginInstalled());
        assertTrue(MainPluginModule.isInitPluginModule);
        // The recorded version is compared as an exact string.
        assertEquals("10010716122415", PluginPref.getInstance().getPluginVersion(7));
        assertNotNull(CommanderManager.invokeCommandExpNull(HostCommands.GET_KINFOC_MODULE));
        assertFalse(MainPluginDelegate.getModule() instanceof DefaultMainPluginModule);
        assertNotNull(SupportWrapper.getClient(HostInfocEnv.HOST_ENV_KEY));
        // getNextStartedService takes the oldest start the shadow recorded, so this checks that
        // PluginLiveService was the first service started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PluginLiveService.class.getName(), service.getComponent().getClassName());
    }
}

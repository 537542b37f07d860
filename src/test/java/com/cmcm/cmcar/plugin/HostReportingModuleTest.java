/*
 * Fetches the host's reporting module through GET_KINFOC_MODULE and checks that it is the object
 * HostInfocDelegate hands out. It then uses the module three ways: reporting records to the host
 * env, posting a notification built from a Bundle, and registering a further env by key. Each
 * effect is read back from what remains: cached record files through TestRecords, the shadow
 * NotificationManager, and SupportWrapper's client lookup.
 */
package com.cmcm.cmcar.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.cm.plugincluster.host.HostCommands;
import com.cm.plugincluster.host.HostInfocDelegate;
import com.cm.plugincluster.host.IHostCommanderModule;
import com.cm.plugincluster.plugin0.MainCommands;
import com.cm.plugincluster.spec.CommanderManager;
import com.cm.plugincluster.spec.SimpleCommandInvoker;
import com.cm.plugincluster.spec.SimpleFunctionCallback;
import com.cmcm.cmcar.TestRecords;
import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.kinfoc.SupportWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reporting module a plugin gets from the host. Reporting keeps one client per env for the
 * process, so this class has one test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostReportingModuleTest {

    @Test
    public void theReportingModuleReportsNotifiesAndRegistersPluginEnvs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IHostCommanderModule module = (IHostCommanderModule) CommanderManager.invokeCommand(HostCommands.GET_KINFOC_MODULE, null);
        assertSame(module, HostInfocDelegate.getHostInfocModule());

        // Two forms of report, a field map and a query string, with different last flags; both are
        // counted at once, with no waiting.
        module.report(HostInfocEnv.HOST_ENV_KEY, "cmcar_news_push", Collections.singletonMap("push_id", "p1"), false);
        module.report(HostInfocEnv.HOST_ENV_KEY, "cmcar_news_push", "news_action=2&push_id=p2", true);
        assertEquals(2, TestRecords.cached(app, "cmcar_news_push").size());

        Bundle info = new Bundle();
        info.putString("title", "New route");
        info.putString("subtitle", "Traffic ahead");
        // Id 42 is the key the shadow manager is queried with; title and subtitle become the
        // content title and text.
        module.showNotification(42, info, null);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("New route", shadowOf(n).getContentTitle().toString());
        assertEquals("Traffic ahead", shadowOf(n).getContentText().toString());

        // Only getEnvKey is overridden; after registration a client exists for plugin_env.
        module.registerInfocSupporter(new HostInfocEnv() {
            @Override
            public String getEnvKey() {
                return "plugin_env";
            }
        });
        assertNotNull(SupportWrapper.getClient("plugin_env"));
    }
}

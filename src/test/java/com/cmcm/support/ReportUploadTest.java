/*
 * Holds two helpers that ReportRulesTest also uses. network() fakes a connected active network of
 * a given type, and awaitReport() polls the StubServer for a decoded report line. The test checks
 * that the plugin install-state record cached during the app's start goes up with the product
 * line, the public data and the plugin active record. It then checks that the record leaves the
 * cache afterwards.
 */
package com.cmcm.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcm.cmcar.TestRecords;
import com.cmcm.cmcar.util.configmanager.ServiceConfigManager;
import com.drarivik.pluginslive.report.PluginInstallActiveReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import stubs.StubServer;

/**
 * The reports of the app's start are cached, then uploaded in encrypted batches to the report
 * server of kctrl.dat once the interval has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    /**
     * Sets a connected NetworkInfo of the given ConnectivityManager type as the active network.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls every 100 ms, up to 100 times (about ten seconds). It returns every report seen once
     * one starts with prefix; otherwise it throws, listing what did arrive.
     */
    static List<String> awaitReport(StubServer server, String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> reports = server.getReports();
            if (reports.stream().anyMatch(r -> r.startsWith(prefix))) {
                return reports;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + prefix + " in " + server.getReports());
    }

    @Test
    public void theStartsReportsReachTheReportServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start has already cached exactly one install-state record.
        assertEquals(1, TestRecords.cached(app, "cm_cn_plugin_inst_state").size());
        StubServer server = new StubServer(new File("stubs/server/plugin_data_private_key.pem"),
                new File("src/main/assets/kctrl.dat")).start();
        try {
            network(ConnectivityManager.TYPE_WIFI);
            // A last batch time of zero means the interval has passed, so the next record starts
            // an upload.
            ServiceConfigManager.getInstanse(app).setLastBatchReportTime(0);
            PluginInstallActiveReport.report(7, "10110007", "10010716122415");

            List<String> reports = awaitReport(server, "cm_cn_plugin_inst_state:plugin_id=7");
            assertTrue(reports.toString(), reports.contains("product=1"));
            assertTrue(reports.toString(), reports.stream().anyMatch(r -> r.startsWith("cmcar_public:uuid=") && r.contains("&host_ver=10110007")));
            // The active record carries the host and plugin versions given to report() above.
            assertTrue(reports.toString(), reports.contains("cm_cn_plugin_active:plugin_id=7&host_ver=10110007&plugin_ver=10010716122415"));
            // The cache is emptied after the upload finishes, so it is polled for up to five
            // seconds.
            for (int i = 0; i < 50 && !TestRecords.cached(app, "cm_cn_plugin_inst_state").isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(0, TestRecords.cached(app, "cm_cn_plugin_inst_state").size());
        } finally {
            server.stop();
        }
    }
}

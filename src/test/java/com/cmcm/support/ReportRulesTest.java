/*
 * Tests rules of the reporting support code: trimming a full cache, SIM operator codes in the
 * public data, and which records go up off Wi-Fi. It also checks that a failed upload keeps its
 * records, how an event record is cached, the CryptHandler round trip, and PluginMainDataReport's
 * text form. SmallEnv gives the tests their own cache directory with a five-record limit, so they
 * fill it quickly.
 */
package com.cmcm.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.cmcm.cmcar.kinfoc.HostInfocEnv;
import com.cmcm.cmcar.util.configmanager.ServiceConfigManager;
import com.cmcm.support.jni.CryptHandler;
import com.drarivik.pluginslive.report.PluginMainDataReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    /** The host's reporting settings with a cache of its own and room for five records. */
    static class SmallEnv extends HostInfocEnv {
        @Override
        public String getCacheDirectoryName() {
            return "rules_support_";
        }

        @Override
        public int getMaxCacheCount() {
            return 5;
        }

        /**
         * With the cache at its limit of five, removeOvermuchCache deletes this many.
         */
        @Override
        public int getDeleteCacheNum() {
            return 2;
        }
    }

    /**
     * Counts the record files cached for one priority in SmallEnv's directory.
     */
    private static int cached(Application app, int priority) {
        return KSupportUtil.getIchCount_CACHE_DIR(app, priority, "rules_support_");
    }

    @Test
    public void theOldestRecordsGoWhenTheCacheIsFull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KSupportClient client = new KSupportClient(app, new SmallEnv());
        assertTrue(client.init("pub=1", ServiceConfigManager.getInstanse(app)));
        KSupportBatchManager manager = new KSupportBatchManager();
        manager.init(client, app, new KSupportControl(new File(app.getFilesDir(), "kctrl.dat")), "pub=1", null);
        File dir = KSupportUtil.getCACHE_DIR(app, 1, "rules_support_");
        // The names begin with a time and are created out of order, so the trim must go by that
        // time: 1000 and 2000 go, and 3000, 4000 and 5000 stay.
        for (long time : new long[]{5000, 1000, 4000, 2000, 3000}) {
            assertTrue(new File(dir, time + "_1").createNewFile());
        }
        manager.removeOvermuchCache(1);
        assertEquals("[3000_1, 4000_1, 5000_1]", Arrays.toString(Arrays.stream(dir.list()).sorted().toArray()));
        // Three files is under the limit, so a second trim removes nothing.
        manager.removeOvermuchCache(1);
        assertEquals(3, dir.list().length);

        // Without a config, a request on Wi-Fi still schedules the next report.
        ReportUploadTest.network(ConnectivityManager.TYPE_WIFI);
        // Nothing is asserted here: the call must only return without throwing.
        manager.requestReport();
    }

    @Test
    public void thePublicDataCarriesTheSimOperatorsCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // The operator string "46001" splits into the three-digit MCC 460 and the remaining digits
        // 01 as the MNC.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertTrue(new HostInfocEnv().getPublicData().contains("&mcc=460&mnc=01&"));
    }

    @Test
    public void offWiFiOnlyRealTimeRecordsGoAndAFailedUploadKeepsItsRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportUploadTest.network(ConnectivityManager.TYPE_MOBILE);
        StubServer server = new StubServer(new File("stubs/server/plugin_data_private_key.pem"),
                new File("src/main/assets/kctrl.dat")).start();
        KSupportClient client = new KSupportClient(app, new SmallEnv());
        try {
            assertTrue(client.init("pub=1", ServiceConfigManager.getInstanse(app)));
            // Inside the interval the records wait; once it has passed, the next record starts an upload.
            ServiceConfigManager.getInstanse(app).setLastBatchReportTime(System.currentTimeMillis());
            // Sent while the last batch time is now, so this priority-1 record waits in the cache.
            client.addRecord("cmcar_news_push", "news_action=1&push_id=batched", 1);
            // A table the client does not know; it must never reach the server.
            client.addRecord("unknown_table", "a=1", 0);
            ServiceConfigManager.getInstanse(app).setLastBatchReportTime(0);
            // With the last batch time at zero, this priority-0 record starts an upload.
            client.addRecord("cmcar_news_push", "news_action=1&push_id=realtime", 0);
            ReportUploadTest.awaitReport(server, "cmcar_news_push:news_action=1&push_id=realtime");
            // Gives a wrongly sent batched record time to arrive before the negative checks.
            Thread.sleep(300);
            assertFalse(server.getReports().contains("cmcar_news_push:news_action=1&push_id=batched"));
            assertFalse(server.getReports().toString().contains("unknown_table"));
            // The uploaded priority-0 cache is empty, while the priority-1 record stays because
            // this is a mobile network.
            assertEquals(0, cached(app, 0));
            assertEquals(1, cached(app, 1));
        } finally {
            server.stop();
        }
        // No server to take them: the records stay.
        ServiceConfigManager.getInstanse(app).setLastBatchReportTime(0);
        // The server has stopped, so this upload fails. After a second, its record is still
        // cached.
        client.addRecord("cmcar_news_push", "news_action=1&push_id=kept", 0);
        Thread.sleep(1000);
        assertEquals(1, cached(app, 0));
    }

    @Test
    public void eventsAreCachedAsKeventRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A last batch time of now keeps the event in the cache instead of uploading it.
        ServiceConfigManager.getInstanse(app).setLastBatchReportTime(System.currentTimeMillis());
        KSupportClient client = new KSupportClient(app, new SmallEnv());
        assertTrue(client.init("pub=1", ServiceConfigManager.getInstanse(app)));
        // Event 5 with item 1 is cached as the table name, a newline, then "event=5&item=1".
        new KSupportReportEvent(new KSupportClientWrap(client), 5).Report(1);
        File[] files = KSupportUtil.getExisted_CACHE_DIR(app, 1, "rules_support_").listFiles();
        assertEquals(1, files.length);
        assertEquals("kevent\nevent=5&item=1", new String(java.nio.file.Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void batchesAreEncryptedWithTheCtrlKey() {
        // A 16-byte key, the same length as the wrong key below.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] data = "product=1\ncmcar_public:uuid=1\n".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = CryptHandler.encrypt(key, data);
        assertFalse(Arrays.equals(data, sealed));
        assertArrayEquals(data, CryptHandler.decrypt(key, sealed));
        // Decrypting with a different key does not give back the plain text.
        assertFalse(Arrays.equals(data, CryptHandler.decrypt("fedcba9876543210".getBytes(StandardCharsets.UTF_8), sealed)));
    }

    @Test
    public void pluginReportFormats() {
        PluginMainDataReport report = new PluginMainDataReport();
        report.setNetwork(1);
        report.setType(2);
        report.setPluginId(7);
        report.setCode(299);
        report.setHostVersion(10110007);
        // Unset fields still appear: up_info as null and detail as void. setType writes the key
        // type_.
        assertEquals("network=1&type_=2&plugin_id=7&code=299&up_info=null&host_ver=10110007&detail=void", report.toString());
    }
}

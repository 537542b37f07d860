/*
 * Runs DownloadUtil.startDownload against a local StubServer that serves UpgradeRoundTest's plugin
 * file, and records the listener callbacks in order. The first test expects a full download to end
 * with progress 100 and then success, with the item callback in between and the temp file matching
 * the served bytes. A file the server lacks must be requested more than once before error 304. The
 * second test expects that while offline both the start and a later execute report error 301, and
 * that the same executor finishes the item once Wi-Fi is back.
 */
package com.drarivik.pluginslive.plugin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.drarivik.pluginslive.UpgradeRoundTest;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;
import com.drarivik.pluginslive.plugin.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Records each callback as a short string. The copy-on-write list lets callbacks from another
     * thread append while the test thread reads, and the latch opens on the first error or
     * success.
     */
    static class Recorder implements DownloadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        public void onStart() {
            events.add("start");
        }

        public void onProgress(int progress) {
            events.add("progress " + progress);
        }

        public void onError(String downloadKey, short errorType, String errorMsg) {
            events.add("error " + errorType);
            done.countDown();
        }

        public void onItemSuccess(String downloadKey) {
            events.add("item " + downloadKey);
        }

        public void onSuccess() {
            events.add("success");
            done.countDown();
        }
    }

    /**
     * Builds a bean for id 7 whose md5 and size describe the file to fetch.
     */
    private static PluginItemBean bean(String md5, int size) {
        PluginItemBean bean = new PluginItemBean();
        bean.setId(7);
        bean.setMd5(md5);
        bean.setSize(size);
        return bean;
    }

    @Test
    public void downloadsReportProgressToTheEndAndRetryBeforeFailing() throws Exception {
        RuntimeEnvironment.getApplication();
        // The simulated network is set to Wi-Fi so that the download is allowed to start.
        UpgradeRoundTest.network(ConnectivityManager.TYPE_WIFI);
        File plugin = UpgradeRoundTest.NEW_PLUGIN;
        StubServer server = UpgradeRoundTest.server(plugin);
        try {
            // The md5 and length are taken from the real file, so the result can be compared byte
            // for byte.
            PluginItemBean good = bean(Md5Util.getFileMD5(plugin), (int) plugin.length());
            Recorder recorder = new Recorder();
            DownloadUtil.startDownload(good, false, recorder);
            assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
            assertEquals("start", recorder.events.get(0));
            // Progress 100 is expected as the second-to-last event, directly before success.
            assertEquals("progress 100", recorder.events.get(recorder.events.size() - 2));
            assertTrue(recorder.events.contains("item " + good.getDownloadKey()));
            assertEquals("success", recorder.events.get(recorder.events.size() - 1));
            // The temp file named from the download key must hold exactly the served bytes.
            assertArrayEquals(Files.readAllBytes(plugin.toPath()),
                    Files.readAllBytes(DownloadUtil.buildSingleDownloadTempFile(good.getDownloadKey()).toPath()));

            // A file the server does not have: tried again, then given up with 304.
            Recorder missing = new Recorder();
            DownloadUtil.startDownload(bean("0123456789abcdef0123456789abcdef", 10), false, missing);
            assertTrue(missing.done.await(30, TimeUnit.SECONDS));
            assertEquals("error 304", missing.events.get(missing.events.size() - 1));
            // A count above one shows that at least one retry reached the server before it gave
            // up.
            assertTrue(server.getRequests().stream().filter(r -> r.contains("0123456789abcdef0123456789abcdef")).count() > 1);
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void offlineStartsKeepTheirItemForTheNextStartAndMayBeCancelled() throws Exception {
        RuntimeEnvironment.getApplication();
        File plugin = UpgradeRoundTest.NEW_PLUGIN;
        StubServer server = UpgradeRoundTest.server(plugin);
        try {
            PluginItemBean good = bean(Md5Util.getFileMD5(plugin), (int) plugin.length());
            // Type -1 leaves the simulated device offline.
            UpgradeRoundTest.network(-1);
            // This first start is cancelled at once; the later start for the same item must still
            // be able to complete.
            DownloadUtil.startDownload(good, false, new Recorder()).cancelDownloadTask();
            Recorder recorder = new Recorder();
            DownloadTaskExecutor executor = DownloadUtil.startDownload(good, false, recorder);
            executor.execute();
            // Both the start and the explicit execute fail with 301, and neither one reaches
            // success.
            assertEquals("[error 301, error 301]", recorder.events.toString());

            UpgradeRoundTest.network(ConnectivityManager.TYPE_WIFI);
            // The same executor is run again, which shows that it kept its item through the
            // failures.
            executor.execute();
            // The recorder's latch already opened on the first offline error, so this waits by
            // polling instead: up to 200 times 100 ms, 20 seconds in all.
            for (int i = 0; i < 200 && !recorder.events.contains("success"); i++) {
                Thread.sleep(100);
            }
            assertTrue(recorder.events.toString(), recorder.events.contains("item " + good.getDownloadKey()));
            assertEquals("success", recorder.events.get(recorder.events.size() - 1));
        } finally {
            server.stop();
        }
    }
}

/*
 * startReport reads the declared tables with readTables, then walks the files in array order.
 * getCreateTime's parse of each file name decides expiry, and each file's first line names its
 * table. Records collect into one body that post encrypts and sends every BATCH_SIZE files, then
 * once more for the rest. A batch's files are deleted only after the server answers 200.
 */
package com.cmcm.support;

import com.cmcm.support.jni.CryptHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Uploads cached record files: each batch is the product id, the public record and the records,
 * one a line as "table:data", encrypted with CryptHandler and POSTed to the priority's URL.
 */
public class KSupportBatchReporter {

    /**
     * At most 50 records go in one POST.
     */
    static final int BATCH_SIZE = 50;

    /**
     * Drops files older than expireDay days and records of tables the fmt file does not declare,
     * then uploads the rest; the files the server took are deleted. 0 when all went, -1 on a failure.
     */
    public int startReport(String url, File[] files, String publicTable, String publicData, int productId,
                           String kfmtPath, int expireDay, KLog klog, byte[] key) {
        // Missing input fails before any file is touched.
        if (url == null || files == null || key == null) {
            return -1;
        }
        Set<String> tables;
        try {
            // Without a readable fmt file, nothing is deleted or sent.
            tables = readTables(kfmtPath);
        } catch (IOException e) {
            klog.D("KSupport", "no fmt file: " + e);
            return -1;
        }
        // For example, expireDay 7 puts the cutoff 604800000 ms before now. A name without a
        // leading number parses to 0 and falls before any positive cutoff.
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(expireDay);
        List<File> batch = new ArrayList<>();
        StringBuilder body = null;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            if (getCreateTime(file.getName()) < oldest) {
                file.delete();
                continue;
            }
            String record;
            try {
                record = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            // A file holds the table name on its first line and the data after it, so "t1\na=1"
            // becomes the body line "t1:a=1".
            int split = record.indexOf('\n');
            String table = split < 0 ? record : record.substring(0, split);
            if (!tables.contains(table)) {
                klog.D("KSupport", "dropping record of undeclared table " + table);
                // Records of undeclared tables are deleted, not kept.
                file.delete();
                continue;
            }
            if (body == null) {
                // Each batch starts with the product line and the public record, such as
                // "product=12\npub:x\n", before its records.
                body = new StringBuilder("product=" + productId + "\n" + publicTable + ":" + publicData + "\n");
            }
            body.append(table).append(':').append(record.substring(split + 1)).append('\n');
            batch.add(file);
            // A failed post returns at once. This batch and the files not yet read stay on disk,
            // while batches already sent have been deleted.
            if (batch.size() == BATCH_SIZE) {
                if (!post(url, body.toString(), key, klog)) {
                    return -1;
                }
                deleteAll(batch);
                body = null;
            }
        }
        // Sends the last, partial batch.
        if (!batch.isEmpty()) {
            if (!post(url, body.toString(), key, klog)) {
                return -1;
            }
            deleteAll(batch);
        }
        return 0;
    }

    private static void deleteAll(List<File> batch) {
        for (File file : batch) {
            file.delete();
        }
        batch.clear();
    }

    private static Set<String> readTables(String kfmtPath) throws IOException {
        Set<String> tables = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(kfmtPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines with a colon after the first character, and not starting with "#",
                // declare a table. The name is trimmed, so " t1 :x" declares "t1" and "#t:x"
                // declares nothing.
                int colon = line.indexOf(':');
                if (colon > 0 && !line.startsWith("#")) {
                    tables.add(line.substring(0, colon).trim());
                }
            }
        }
        return tables;
    }

    private static boolean post(String url, String body, byte[] key, KLog klog) {
        byte[] data = CryptHandler.encrypt(key, body.getBytes(StandardCharsets.UTF_8));
        // A failed encryption counts as a failed upload, and no request is made.
        if (data == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int code = conn.getResponseCode();
            klog.D("KSupport", "batch upload to " + url + " answered " + code);
            // Only 200 counts as taken; any other code, other 2xx codes included, keeps the files.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            klog.D("KSupport", "batch upload to " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The creation time a record file is named with ("time_sequence"), or 0 when the name holds none.
     */
    public static long getCreateTime(String fileName) {
        // "1234_5" gives 1234, "1234" gives 1234, and "x_1" gives 0.
        int end = fileName.indexOf('_');
        try {
            return Long.parseLong(end < 0 ? fileName : fileName.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

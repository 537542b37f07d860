/*
 * Reads the records cached for one table by scanning the files in support_0 and then support_1
 * under the files directory. It keeps each file whose content begins with the table name and a
 * newline, and returns the rest of that content.
 */
package com.cmcm.cmcar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of the report records the host env's client holds in its caches, for one table.
 */
public class TestRecords {

    public static List<String> cached(Context context, String table) throws IOException {
        List<String> records = new ArrayList<>();
        for (int priority = 0; priority < 2; priority++) {
            File[] files = new File(context.getFilesDir(), "support_" + priority).listFiles();
            // listFiles gives null for a missing folder, which is skipped, so an empty cache
            // yields an empty list.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String record = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (record.startsWith(table + "\n")) {
                    records.add(record.substring(table.length() + 1));
                }
            }
        }
        return records;
    }
}

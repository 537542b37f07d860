package com.cmcm.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The reporting control file: product id, days a record is kept, the public table, the upload URL
 * of each priority and the batch key.
 */
public class KSupportControl {

    private final Properties mProps = new Properties();

    public KSupportControl(File ctrlFile) throws IOException {
        try (InputStream in = new FileInputStream(ctrlFile)) {
            mProps.load(in);
        }
    }

    public int getProductID() {
        return Integer.parseInt(mProps.getProperty("product", "-1").trim());
    }

    public int getValidityDays() {
        return Integer.parseInt(mProps.getProperty("validity_days", "0").trim());
    }

    public String getPublicTable() {
        return mProps.getProperty("public_table");
    }

    public String getServerUrl(int priority) {
        return mProps.getProperty("server_url_" + priority);
    }

    public String getKey() {
        return mProps.getProperty("key");
    }
}

/*
 * Sets up a start that follows a host update and checks what survives it. The custom application
 * writes the previous host and apk version codes into preferences and initialises the framework.
 * It installs the same asset under two package names and stamps both with a plugin version, and
 * only then runs CarApp's own onCreate. The test fetches the application, which makes Robolectric
 * run that onCreate. It then expects the main plugin to remain with its version and files, and the
 * other bundle to be gone.
 */
package com.cmcm.cmcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.acdd.framework.ACDD;
import org.acdd.framework.Framework;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/**
 * A start after the host version changed, with the main plugin and another bundle installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StaleStartTest.UpgradedHostApp.class)
public class StaleStartTest {

    /** The app as it starts after an update of the host, with what the previous host left. */
    public static class UpgradedHostApp extends CarApp {
        @Override
        public void onCreate() {
            // These values are in the preference file before Framework.init runs; commit, unlike
            // apply, finishes the write before returning.
            getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE).edit()
                    .putString("last_host_version_code", "10110006")
                    .putInt("last_apk_version_code", 20000014).commit();
            Framework.init(this, "10110006", false);
            try {
                for (String pkg : new String[]{"com.car.plugin.main", "com.other.plugin"}) {
                    // Both package names are installed from one asset, and try-with-resources
                    // closes each stream before the next install.
                    try (InputStream in = getAssets().open("plugin_main.so")) {
                        ACDD.getInstance().installBundle(pkg, in);
                    }
                    Framework.setPluginVersion(pkg, "10110006", "10010716122415");
                }
            } catch (Exception e) {
                // A failed install aborts application creation, so the test fails at startup
                // rather than asserting on a half-built state.
                throw new IllegalStateException(e);
            }
            // Runs after both bundles exist, so CarApp's start logic meets them.
            super.onCreate();
        }
    }

    @Test
    public void keepsTheMainPluginOfTheBuiltVersionAndRemovesOtherBundles() {
        RuntimeEnvironment.getApplication();
        assertEquals("[com.car.plugin.main]", Framework.getInstalledPackages().toString());
        assertEquals("10010716122415", Framework.getPluginVersion("com.car.plugin.main"));
        assertTrue(Framework.isLegalBundleFiles("com.car.plugin.main"));
        assertFalse(Framework.isLegalBundleFiles("com.other.plugin"));
    }
}

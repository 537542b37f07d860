/*
 * Checks that PluginPref's setters and getters round-trip through the plugin content provider, and
 * how reads fall back when what is stored doesn't fit. A row inserted directly under the key shown
 * is not seen by the getters, a non-numeric interval reads as the default, and a plugin id that
 * was never set reads as "0".
 */
package com.drarivik.pluginslive.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.drarivik.pluginslive.plugin.pref.PluginPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsTest {

    private static final Uri URI = Uri.parse("content://com.cmcm.cmcar.provider.plugin");

    @Test
    public void pluginSettingsRoundTripThroughTheProvider() {
        RuntimeEnvironment.getApplication();
        PluginPref pref = PluginPref.getInstance();
        pref.setPluginsLastAutoCheckTime(1234L);
        pref.setPluginsAutoCheckInterval(5678L);
        // Versions are stored per plugin id, here id 7.
        pref.setPluginVersion(7, "10010716122416");
        pref.setPluginUpgradeInfo("plugins abcdef");
        pref.turnRestartMarkerTrue();

        assertEquals(1234L, pref.getPluginsLastAutoCheckTime());
        assertEquals(5678L, pref.getPluginsAutoCheckInterval());
        assertEquals("10010716122416", pref.getPluginVersion(7));
        assertEquals("plugins abcdef", pref.getPluginUpgradeInfo());
        assertTrue(pref.isRestartMarkerTrue());
        pref.disableRestartMarker();
        assertFalse(pref.isRestartMarkerTrue());
    }

    @Test
    public void valuesWithoutTheHostPrefixOrNumberReadAsDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues cv = new ContentValues();
        // A row written under this key is expected to stay invisible: the last-check time reads 0
        // and the raw query reads an empty string.
        cv.put("config_key", "plugin_live_plugins_last_auto_check_time");
        cv.put("config_value", "99");
        app.getContentResolver().insert(URI, cv);
        assertEquals(0L, PluginPref.getInstance().getPluginsLastAutoCheckTime());
        assertEquals("", PluginPref.getInstance().queryProvider("plugins_last_auto_check_time"));

        // "soon" isn't a number, so the getter falls back to DEFAULT_PLUGINS_AUTO_CHECK_INTERVAL.
        PluginPref.getInstance().updateValue("plugins_auto_check_interval", "soon");
        assertEquals(PluginPref.DEFAULT_PLUGINS_AUTO_CHECK_INTERVAL, PluginPref.getInstance().getPluginsAutoCheckInterval());
        // Plugin 8 was never given a version.
        assertEquals("0", PluginPref.getInstance().getPluginVersion(8));
    }
}

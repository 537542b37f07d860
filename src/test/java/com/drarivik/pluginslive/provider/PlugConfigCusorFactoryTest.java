/*
 * Checks that PlugConfigCusorFactory reads default shared preferences of any stored type as
 * strings. It also checks that the content provider at the plugin URI answers with one row per key
 * passed in the selection arguments.
 */
package com.drarivik.pluginslive.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The factory lives for the process with the preferences of the app it first saw: one test here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugConfigCusorFactoryTest {

    private static final Uri URI = Uri.parse("content://com.cmcm.cmcar.provider.plugin");

    @Test
    public void storedValuesAreReadAsStringsWhateverTheirType() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("s", "text").putLong("l", 12L).putInt("i", 7).putLong("min", Long.MIN_VALUE).commit();
        PlugConfigCusorFactory factory = PlugConfigCusorFactory.getInstance(app);
        assertEquals("text", factory.getData("s"));
        assertEquals("12", factory.getData("l"));
        assertEquals("7", factory.getData("i"));
        // Long.MIN_VALUE is expected to read as null, the same as a key that is missing.
        assertNull(factory.getData("min"));
        assertNull(factory.getData("missing"));

        // The keys go in selectionArgs; the selection itself is null.
        try (Cursor one = app.getContentResolver().query(URI, null, null, new String[]{"s"}, null)) {
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("text", one.getString(one.getColumnIndex("config_value")));
        }
        try (Cursor many = app.getContentResolver().query(URI, null, null, new String[]{"l", "missing"}, null)) {
            assertEquals(2, many.getCount());
            many.moveToFirst();
            // Column 1 holds the value and the long reads back as a number. The missing key still
            // gets a row with a null cell, which is why the count is 2.
            assertEquals(12L, many.getLong(1));
            many.moveToNext();
            assertTrue(many.isNull(1));
        }
    }
}

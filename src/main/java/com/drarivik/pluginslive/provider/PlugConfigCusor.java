/*
 * Builds an in-memory cursor over SharedPreferences. The constructor snapshots prefs.getAll() once
 * and stores, for each key asked for, a row made of the key and its value turned to text.
 * AbstractCursor's current position then picks which row the getters read.
 */
package com.drarivik.pluginslive.provider;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

import java.util.Map;

/**
 * One row a key: config_key and its stored value as a string (null when missing).
 */
class PlugConfigCusor extends AbstractCursor {

    private static final String[] COLUMNS = {PluginConfigProvider.KEY, PluginConfigProvider.VALUE};

    /**
     * The rows are fixed when the cursor is built, so later changes to the preferences do not
     * show. A key asked for twice gives two rows.
     */
    private final String[][] mRows;

    PlugConfigCusor(String[] keys, SharedPreferences prefs) {
        mRows = new String[keys.length][];
        Map<String, ?> values = prefs.getAll();
        for (int i = 0; i < keys.length; i++) {
            Object value = values.get(keys[i]);
            // Values become text through String.valueOf, so a stored int 5 reads as "5" and a
            // stored boolean true as "true". A missing key keeps null.
            mRows[i] = new String[]{keys[i], value == null ? null : String.valueOf(value)};
        }
    }

    @Override
    public int getCount() {
        return mRows.length;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getString(int column) {
        // Reads the row at the cursor's current position, so callers must move to a row before
        // reading.
        return mRows[getPosition()][column];
    }

    @Override
    public short getShort(int column) {
        // The numeric getters parse the stored text, so a value that is not a number of that type
        // throws instead of being converted: getInt on "7" gives 7, but getInt on "true" throws
        // NumberFormatException.
        return Short.parseShort(getString(column));
    }

    @Override
    public int getInt(int column) {
        return Integer.parseInt(getString(column));
    }

    @Override
    public long getLong(int column) {
        return Long.parseLong(getString(column));
    }

    @Override
    public float getFloat(int column) {
        return Float.parseFloat(getString(column));
    }

    @Override
    public double getDouble(int column) {
        return Double.parseDouble(getString(column));
    }

    @Override
    public boolean isNull(int column) {
        // A column is null only for a key that had no stored value.
        return getString(column) == null;
    }
}

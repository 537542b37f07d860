package com.drarivik.pluginslive.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The plugin config store (content://com.cmcm.cmcar.provider.plugin) that PluginPref reads and
 * writes: getType answers the value of the key in the last path segment, insert stores
 * config_key / config_value, query answers the keys asked for.
 */
public class PluginConfigProvider extends ContentProvider {

    static final String KEY = "config_key";
    static final String VALUE = "config_value";

    private PlugConfigCusorFactory factory() {
        return PlugConfigCusorFactory.getInstance(getContext());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return factory().getData(uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString(KEY);
        if (key == null) {
            return null;
        }
        factory().setData(key, values.getAsString(VALUE));
        return Uri.withAppendedPath(uri, key);
    }

    /**
     * The keys are the selection arguments, or the last path segment when there are none.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] keys = selectionArgs != null ? selectionArgs : new String[]{uri.getLastPathSegment()};
        return factory().queryData(keys);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

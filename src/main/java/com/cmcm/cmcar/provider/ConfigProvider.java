/*
 * Both sides talk through ContentResolver.call: the method names the operation and the arg carries
 * the preference key. The extras bundle carries the type tag, plus the default for a get or the
 * new value for a set. The provider answers in a bundle under EXTRA_VALUE; a null answer makes
 * each client getter return its default and makes contains return false. Writes go through
 * apply(), so the provider's in-memory preferences see them at once while the disk write finishes
 * later.
 */
package com.cmcm.cmcar.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cmcm.cmcar.CarApp;

/**
 * Serves the service process's preference file (package + "_preferences") to the other processes.
 * The static methods are the client side; call() is the provider side, in the service process.
 */
public class ConfigProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cmcm.cmcar.provider.config";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The method names and bundle keys are the contract between client and provider; both sides
     * read these same constants.
     */
    private static final String METHOD_CONTAINS = "contains";
    private static final String METHOD_GET = "get";
    private static final String METHOD_SET = "set";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_VALUE = "value";

    /**
     * Type tags that choose which typed getter or putter call() uses.
     */
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_STRING = "string";

    // Client side

    private static Bundle callProvider(String method, String key, Bundle extras) {
        // Uses CarApp's context, so clients work only once the app object exists; the resolver
        // routes the call to wherever the provider is hosted.
        return CarApp.getAppContext().getContentResolver().call(CONTENT_URI, method, key, extras);
    }

    private static Bundle typed(String type) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TYPE, type);
        return extras;
    }

    public static boolean contains(String key) {
        Bundle result = callProvider(METHOD_CONTAINS, key, null);
        // A null answer reads as absent.
        return result != null && result.getBoolean(EXTRA_VALUE);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        Bundle extras = typed(TYPE_BOOLEAN);
        // The default goes to the provider as the value, so a missing key returns it. The client
        // also falls back to it when the answer or its value is missing.
        extras.putBoolean(EXTRA_VALUE, defValue);
        Bundle result = callProvider(METHOD_GET, key, extras);
        return result == null ? defValue : result.getBoolean(EXTRA_VALUE, defValue);
    }

    public static int getIntValue(String key, int defValue) {
        Bundle extras = typed(TYPE_INT);
        // For example, getIntValue("k", 5) with no "k" stored comes back as 5, both from the
        // provider and on a null answer.
        extras.putInt(EXTRA_VALUE, defValue);
        Bundle result = callProvider(METHOD_GET, key, extras);
        return result == null ? defValue : result.getInt(EXTRA_VALUE, defValue);
    }

    public static long getLongValue(String key, long defValue) {
        Bundle extras = typed(TYPE_LONG);
        extras.putLong(EXTRA_VALUE, defValue);
        Bundle result = callProvider(METHOD_GET, key, extras);
        return result == null ? defValue : result.getLong(EXTRA_VALUE, defValue);
    }

    public static float getFloatValue(String key, float defValue) {
        Bundle extras = typed(TYPE_FLOAT);
        extras.putFloat(EXTRA_VALUE, defValue);
        Bundle result = callProvider(METHOD_GET, key, extras);
        return result == null ? defValue : result.getFloat(EXTRA_VALUE, defValue);
    }

    public static String getStringValue(String key, String defValue) {
        Bundle extras = typed(TYPE_STRING);
        extras.putString(EXTRA_VALUE, defValue);
        Bundle result = callProvider(METHOD_GET, key, extras);
        return result == null ? defValue : result.getString(EXTRA_VALUE, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        Bundle extras = typed(TYPE_BOOLEAN);
        extras.putBoolean(EXTRA_VALUE, value);
        // The answer is ignored; the client gets no confirmation that the set happened.
        callProvider(METHOD_SET, key, extras);
    }

    public static void setIntValue(String key, int value) {
        Bundle extras = typed(TYPE_INT);
        extras.putInt(EXTRA_VALUE, value);
        callProvider(METHOD_SET, key, extras);
    }

    public static void setLongValue(String key, long value) {
        Bundle extras = typed(TYPE_LONG);
        extras.putLong(EXTRA_VALUE, value);
        callProvider(METHOD_SET, key, extras);
    }

    public static void setFloatValue(String key, float value) {
        Bundle extras = typed(TYPE_FLOAT);
        extras.putFloat(EXTRA_VALUE, value);
        callProvider(METHOD_SET, key, extras);
    }

    public static void setStringValue(String key, String value) {
        Bundle extras = typed(TYPE_STRING);
        extras.putString(EXTRA_VALUE, value);
        callProvider(METHOD_SET, key, extras);
    }

    // Provider side

    private SharedPreferences getPreferences() {
        Context context = getContext();
        // This is the same file name Android uses for a package's default preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        SharedPreferences sp = getPreferences();
        Bundle result = new Bundle();
        // contains needs neither extras nor a type.
        if (METHOD_CONTAINS.equals(method)) {
            result.putBoolean(EXTRA_VALUE, sp.contains(key));
            return result;
        }
        boolean set = METHOD_SET.equals(method);
        // Unknown methods answer null, which the clients read as their defaults.
        if (!set && !METHOD_GET.equals(method)) {
            return null;
        }
        // Created for both methods but applied only on set; for a get it is dropped unused.
        SharedPreferences.Editor editor = sp.edit();
        // get and set need extras with a type tag; null extras or a null type throws
        // NullPointerException here.
        switch (extras.getString(EXTRA_TYPE)) {
            case TYPE_BOOLEAN:
                // A value must be read with the type it was written with; SharedPreferences throws
                // ClassCastException on a mismatch.
                if (set) editor.putBoolean(key, extras.getBoolean(EXTRA_VALUE));
                else result.putBoolean(EXTRA_VALUE, sp.getBoolean(key, extras.getBoolean(EXTRA_VALUE)));
                break;
            case TYPE_INT:
                if (set) editor.putInt(key, extras.getInt(EXTRA_VALUE));
                else result.putInt(EXTRA_VALUE, sp.getInt(key, extras.getInt(EXTRA_VALUE)));
                break;
            case TYPE_LONG:
                if (set) editor.putLong(key, extras.getLong(EXTRA_VALUE));
                else result.putLong(EXTRA_VALUE, sp.getLong(key, extras.getLong(EXTRA_VALUE)));
                break;
            case TYPE_FLOAT:
                if (set) editor.putFloat(key, extras.getFloat(EXTRA_VALUE));
                else result.putFloat(EXTRA_VALUE, sp.getFloat(key, extras.getFloat(EXTRA_VALUE)));
                break;
            case TYPE_STRING:
                if (set) editor.putString(key, extras.getString(EXTRA_VALUE));
                else result.putString(EXTRA_VALUE, sp.getString(key, extras.getString(EXTRA_VALUE)));
                break;
            // An unknown type answers null and writes nothing.
            default:
                return null;
        }
        if (set) {
            // apply() returns before the disk write finishes, but later gets see the value at
            // once.
            editor.apply();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because the preference file is opened on each call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call() carries data; the cursor and row operations return null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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

/*
 * Gives one shared object over the app's default SharedPreferences for reading, writing and
 * querying configuration values as text. getInstance creates it on first use. queryData returns a
 * cursor over the requested keys, setData stores a string, and getData returns a value as a String
 * whether it was stored as a string, a long or an int.
 */
package com.drarivik.pluginslive.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.os.Build;
import android.preference.PreferenceManager;

class PlugConfigCusorFactory {

    private static PlugConfigCusorFactory mPlugConfigCusorFactory;

    public synchronized static PlugConfigCusorFactory getInstance(Context context) {
        if (mPlugConfigCusorFactory == null) {
            // Only the first caller's context is used; later contexts are ignored.
            mPlugConfigCusorFactory = new PlugConfigCusorFactory(context);
        }
        return mPlugConfigCusorFactory;
    }

    private final SharedPreferences mPref;

    private PlugConfigCusorFactory(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    synchronized AbstractCursor queryData(String[] keys) {
        // Exactly one key gets the single-key cursor; every other length, zero included, goes to
        // the multi-key cursor.
        if(keys.length == 1){
            return new PlugConfigCusorForOne(keys[0],mPref);
        }else{
            return new PlugConfigCusor(keys,mPref);
        }
    }

    public synchronized void setData(String key,String value) {
    	SharedPreferences.Editor edit = mPref.edit();
    	edit.putString(key, value);
        // apply writes in the background on Gingerbread and later; older versions fall back to the
        // blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }
	}

	public synchronized String getData(String key) {
		String result = null;
    	try{
    		result = mPref.getString(key, null);
    	}catch(ClassCastException e){
    	}
		// Lookup tries string, then long, then int; a ClassCastException from a type mismatch is
		// swallowed so the next type is tried.
		if (result == null) {
			try {
				long longValue = mPref.getLong(key, Long.MIN_VALUE);
				// MIN_VALUE marks "absent", so a stored Long.MIN_VALUE or Integer.MIN_VALUE reads
				// as null.
				if (longValue != Long.MIN_VALUE) {
					result = longValue + "";
				}
			} catch (ClassCastException e) {
			}
			if (result == null) {
				try {
					int intValue = mPref.getInt(key, Integer.MIN_VALUE);
					if (intValue != Integer.MIN_VALUE) {
						result = intValue + "";
					}
				} catch (ClassCastException e) {
				}
			}
		}

    	return result;
	}

}

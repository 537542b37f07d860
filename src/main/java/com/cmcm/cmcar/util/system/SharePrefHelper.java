/*
 * Thin wrapper that opens one named preferences file, using multi-process mode from Honeycomb on.
 * Each read reopens the file through getPref(). edit() instead uses a static instance that the
 * most recent constructor assigned.
 */
package com.cmcm.cmcar.util.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cmcm.cmcar.CarApp;

/*
 * 简单SharePreference工具类
 */
public class SharePrefHelper {

    private Context mContext;
    /**
     * Static, so every instance shares it; the last constructed helper decides which one edit()
     * uses.
     */
    private static SharedPreferences appmarket = null;
    
    public final static String app_market_preference = "appmarketpreferences";
    
    public SharePrefHelper(){
        appmarket = getPref();
    }
    
    public SharePrefHelper(Context ctx){
        mContext = ctx;
        appmarket = getPref();
    }

    
    public SharedPreferences.Editor edit(){
    	return appmarket.edit();
    }

    public int getInt(String key, int defValue) {
        SharedPreferences pref = getPref();
        return pref.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences pref = getPref();
        return pref.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        SharedPreferences pref = getPref();
        return pref.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences pref = getPref();
        return pref.getBoolean(key, defValue);
    }
    
    /**
     * Without a given context it uses the application context from CarApp. Reopening in
     * MODE_MULTI_PROCESS lets the framework reload changes written by other processes.
     */
    private SharedPreferences getPref() {
        if (mContext == null) {
            mContext = CarApp.getAppContext();
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return mContext.getSharedPreferences(app_market_preference,
                    Context.MODE_MULTI_PROCESS);
        } else {
            return mContext.getSharedPreferences(app_market_preference, Context.MODE_PRIVATE);
        }
    }

}

/*
 * Reads the device's android_id setting, returning an empty string if the lookup throws.
 */
package com.cmcm.cmcar.util.system;

import android.content.Context;
import android.provider.Settings;

public class SystemUtils {
	
	/** 获取android id */
	public static String getAndroidID(Context mContext){
        String android_id = "";
        try {
            android_id = Settings.System.getString(mContext.getContentResolver(), "android_id");
        } catch (Exception e) {
		}
        return android_id;
	}
}

package com.cmcm.support;

import android.util.Log;

/**
 * The reporting client's debug log.
 */
public class KLog {
    public void D(String tag, String msg) {
        Log.d(tag, msg);
    }
}

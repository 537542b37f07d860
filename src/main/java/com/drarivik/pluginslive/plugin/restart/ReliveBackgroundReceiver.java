/*
 * Receiver that ends the current process when it gets ACTION_START_MAIN_PROCESS. The exit happens
 * in onReceiveInter on the receiving thread, so the async hook that the base class would post
 * afterward is never reached.
 */
package com.drarivik.pluginslive.plugin.restart;

import android.content.Context;
import android.content.Intent;

import com.drarivik.pluginslive.plugin.reload.CMBaseReceiver;

public class ReliveBackgroundReceiver extends CMBaseReceiver {

    public static final String ACTION_START_MAIN_PROCESS = "com.cleanmaster.mguard_cn.start_main_process";

    @Override
    public void onReceiveInter(Context context, Intent intent) {
        final String action = intent.getAction();
        
        switch(action) {
            case ACTION_START_MAIN_PROCESS:
                System.exit(0);
                break;
                
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public void onReceiveInterAsync(Context context, Intent intent) {

    }

}

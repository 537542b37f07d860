/*
 * Lazily starts one HandlerThread and hands out a Handler on its looper, so work posted by any
 * caller runs in order on that single thread.
 */
package com.drarivik.pluginslive.plugin.reload;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background looper shared by the receivers' asynchronous work.
 */
public class BackgroundThread {

    private static Handler sHandler;

    /**
     * Synchronized so that two first calls cannot each start a thread and keep different handlers.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("BackgroundThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}

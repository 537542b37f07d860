/*
 * Base broadcast receiver that splits handling into a step on the receiving thread and a step on a
 * background thread. onReceive runs onReceiveInter first, then posts onReceiveInterAsync to the
 * shared BackgroundThread handler, so subclasses override either hook or both. onReceive and
 * isValid are final, and isValid always returns true, so the logging branch is never taken.
 */
package com.drarivik.pluginslive.plugin.reload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class CMBaseReceiver extends BroadcastReceiver implements BaseComponent {

    private final static String TAG = "CMBaseReceiver";

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (isValid()) {
            onReceiveInter(context, intent);
            BackgroundThread.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    onReceiveInterAsync(context, intent);
                }
            });
        } else {
            Log.e(TAG, "CMBaseReceiver invalid " + intent != null ? intent.getAction() : null);
        }
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * 执行intent时做一些主线程操作 一般不会执行耗时操作 耗时操作卸载onReceiveInterAsync
     */
    public void onReceiveInter(final Context context, final Intent intent) {
    }

    /**
     * 接收intent之后的操作 在非UI线程 此地方可以做耗时操作
     */
    public void onReceiveInterAsync(final Context context, final Intent intent) {
    }


}

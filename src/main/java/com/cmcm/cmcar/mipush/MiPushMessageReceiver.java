/*
 * Listeners live in a static list, so whichever receiver instance the SDK calls reaches every
 * listener registered anywhere in the process. Each callback first drops failed results. It then
 * passes the message, or the first command argument, to each listener in registration order.
 */
package com.cmcm.cmcar.mipush;

import android.content.Context;

import com.cmcm.cmcar.mipush.pushmessage.IMiPushReceiverListener;
import com.cmcm.cmcar.util.log.Log;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's receiver of the MiPush SDK: hands pass-through messages, the register result and the
 * alias results to the registered listeners.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";

    /**
     * Copy-on-write lets listeners register or leave during a dispatch; each loop walks a snapshot
     * of the list.
     */
    private static final List<IMiPushReceiverListener> sListeners = new CopyOnWriteArrayList<>();

    public static void registerPushListener(IMiPushReceiverListener listener) {
        // Null, and a listener equal to one already present, are ignored, so a listener hears each
        // event once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterPushListener(IMiPushReceiverListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.error(TAG, "onReceivePassThroughMessage " + message.getMessageId());
        for (IMiPushReceiverListener listener : sListeners) {
            listener.OnReceiveThroughMsg(message);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> args = message.getCommandArguments();
        // A nonzero result code or missing arguments means failure, and the listeners hear
        // nothing; otherwise the reg id is the first argument.
        if (message.getResultCode() != 0 || args == null || args.isEmpty()) {
            Log.error(TAG, "register failed: " + message.getResultCode());
            return;
        }
        for (IMiPushReceiverListener listener : sListeners) {
            listener.OnReceiveRegId(args.get(0));
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        List<String> args = message.getCommandArguments();
        if (message.getResultCode() != 0 || args == null || args.isEmpty()) {
            return;
        }
        int cmd;
        // Only alias set and unset are passed on, and other commands are dropped. For example, a
        // successful set alias with arguments ["a1"] gives OnReceiveCommand(CMD_RECEIVE_ALIAS,
        // "a1").
        if (MiPushClient.COMMAND_SET_ALIAS.equals(message.getCommand())) {
            cmd = IMiPushReceiverListener.CMD_RECEIVE_ALIAS;
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(message.getCommand())) {
            cmd = IMiPushReceiverListener.CMD_RECEIVE_UNALIAS;
        } else {
            return;
        }
        for (IMiPushReceiverListener listener : sListeners) {
            listener.OnReceiveCommand(cmd, args.get(0));
        }
    }
}

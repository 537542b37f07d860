/*
 * Stand-in for the MiPush client SDK, which can't be had; there is no push server behind it.
 * Registration and alias calls are answered at once by broadcasting their results to the app's push
 * receiver; subscribe records the topic; deliverPassThroughMessage lets a run hand the app a message
 * the way the push server would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

    private static final Set<String> sTopics = new LinkedHashSet<>();

    /** Answers with a register result whose reg id is made from the app, its id and its key. */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = digest(context.getPackageName() + "/" + appId + "/" + appKey);
        send(context, commandIntent(new MiPushCommandMessage(COMMAND_REGISTER, 0, regId)));
    }

    public static void setAlias(Context context, String alias, String category) {
        send(context, commandIntent(new MiPushCommandMessage(COMMAND_SET_ALIAS, 0, alias)));
    }

    public static void unsetAlias(Context context, String alias, String category) {
        send(context, commandIntent(new MiPushCommandMessage(COMMAND_UNSET_ALIAS, 0, alias)));
    }

    public static void subscribe(Context context, String topic, String category) {
        synchronized (sTopics) {
            sTopics.add(topic);
        }
        send(context, commandIntent(new MiPushCommandMessage(COMMAND_SUBSCRIBE_TOPIC, 0, topic)));
    }

    public static Set<String> getSubscribedTopics() {
        synchronized (sTopics) {
            return new LinkedHashSet<>(sTopics);
        }
    }

    /** What the push server does for a pass-through message: hands it to the app's receiver. */
    public static void deliverPassThroughMessage(Context context, String messageId, String content) {
        send(context, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(messageId, content)));
    }

    private static Intent commandIntent(MiPushCommandMessage command) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private static String digest(String input) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(input.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

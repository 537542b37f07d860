/*
 * Stand-in for the MiPush client SDK, which can't be had: a message from the push server.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String mMessageId;
    private final String mContent;

    public MiPushMessage(String messageId, String content) {
        mMessageId = messageId;
        mContent = content;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getContent() {
        return mContent;
    }
}

/*
 * Stand-in for the MiPush client SDK, which can't be had: the result of a command (register,
 * set-alias, unset-alias, subscribe) with its arguments.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String mCommand;
    private final long mResultCode;
    private final ArrayList<String> mArguments;

    public MiPushCommandMessage(String command, long resultCode, String... arguments) {
        mCommand = command;
        mResultCode = resultCode;
        mArguments = new ArrayList<>(Arrays.asList(arguments));
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public List<String> getCommandArguments() {
        return mArguments;
    }
}

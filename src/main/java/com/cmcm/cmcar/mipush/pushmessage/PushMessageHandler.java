/*
 * Base for push message handlers; processMsg, which subclasses call once a message passes their
 * checks, passes the message to the main plugin module's handleNotificationMsg.
 */
package com.cmcm.cmcar.mipush.pushmessage;

import com.cm.plugincluster.plugin0.MainPluginDelegate;

public abstract class PushMessageHandler
{
    public abstract void onMsgReceive(Object msg);
    public abstract void onMsgReceive(PushMessage pushMsg);
    public abstract void onResultReceive(PushCommandResult result);
    
    protected void processMsg(PushMessage pushMsg)
    {
        MainPluginDelegate.getModule().handleNotificationMsg(pushMsg);
    }
}

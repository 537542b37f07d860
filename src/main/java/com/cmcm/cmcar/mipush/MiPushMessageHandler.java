/*
 * Routes incoming push data to the shared processMsg step. String payloads are parsed with
 * MiMessageParser and passed on whenever a section type was recognized. PushMessage objects that
 * are already built go on only if they are notification-bar messages, and other types are logged.
 */
package com.cmcm.cmcar.mipush;

import com.cmcm.cmcar.mipush.pushmessage.PushCommandResult;
import com.cmcm.cmcar.mipush.pushmessage.PushMessage;
import com.cmcm.cmcar.mipush.pushmessage.PushMessageHandler;
import com.cmcm.cmcar.util.log.Log;

public class MiPushMessageHandler extends PushMessageHandler
{
	private static final String TAG = "MiPushMessageHandler";
	
	public void onMsgReceive(Object msg)
	{
		if(msg != null && msg instanceof String)
		{
			MiMessageParser parser = new MiMessageParser();
			PushMessage pushMsg = parser.parseMessage(msg);
			
			// A null type means the section key was missing or matched neither channel name, so
			// the message is dropped here.
			if(pushMsg != null && pushMsg.getMsgType() != null)
			{
				processMsg(pushMsg);
			}
		}
	}
	
	public void onResultReceive(PushCommandResult result)
	{
		
	}
	
	public void onMsgReceive(PushMessage pushMsg)
	{
		if(pushMsg != null && pushMsg instanceof PushMessage)
		{				
			if(pushMsg != null && pushMsg.getMsgType() != null)
			{
				if(pushMsg.getMsgType() == PushMessage.MessageType.TYPE_Notify)
				{
					processMsg(pushMsg);
				}
				else
				{
					Log.error(TAG, "onMsgReceive other msg");
				}
			}
		}
	}
}

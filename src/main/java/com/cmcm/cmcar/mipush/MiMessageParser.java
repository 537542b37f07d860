/*
 * Turns a raw push payload into a PushMessage, accepting only String input, and reports each parse
 * with the message's pushid before returning it.
 */
package com.cmcm.cmcar.mipush;

import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.mipush.pushmessage.PushMessage;
import com.cmcm.cmcar.mipush.pushmessage.PushMessageParser;

public class MiMessageParser extends PushMessageParser
{  
	public PushMessage parseMessage(Object sData)
	{
		PushMessage msg = null;
		
		if(sData != null && sData instanceof String)
		{
			msg = new PushMessage();
			msg.load((String) sData);
			
			MiPushRpt.rptMsgParse(CarApp.getAppContext(), msg.getID());
		}
		
		return msg;
	}
}

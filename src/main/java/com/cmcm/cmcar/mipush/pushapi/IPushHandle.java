/*
 * Contract for objects that process a PushMessage and name their channel.
 */
package com.cmcm.cmcar.mipush.pushapi;

import com.cmcm.cmcar.mipush.pushmessage.PushMessage;

public interface IPushHandle
{
	public void process(PushMessage msg);
	public String getChannelName();
}

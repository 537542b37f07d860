/*
 * Base for turning raw push data into a PushMessage; MiMessageParser returns null for non-String
 * input.
 */
package com.cmcm.cmcar.mipush.pushmessage;

public abstract class PushMessageParser
{
	public abstract PushMessage parseMessage(Object sData);
}

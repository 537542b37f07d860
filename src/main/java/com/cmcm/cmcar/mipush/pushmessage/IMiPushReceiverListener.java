/*
 * Callback contract that MiPushManager implements to receive pass-through messages, registration
 * ids and alias commands; the CMD constants are the values passed as nCmd, with argus[0] carrying
 * the alias.
 */
package com.cmcm.cmcar.mipush.pushmessage;

import com.xiaomi.mipush.sdk.MiPushMessage;

public interface IMiPushReceiverListener 
{
	public static final int CMD_RECEIVE_ALIAS = 1;
	public static final int CMD_RECEIVE_UNALIAS = 2;	
	
	public void OnReceiveThroughMsg(MiPushMessage message); // 收到透传消息时分发给订阅了该回调的客户
	public void OnReceiveRegId(String strRegId);// 收到客户端regis后分发给订阅了该回调的客户
	public void OnReceiveCommand(int nCmd, String... argus);//收到Command后返回给订阅了该回调的客户
}

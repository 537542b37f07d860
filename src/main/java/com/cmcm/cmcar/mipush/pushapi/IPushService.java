/*
 * Declares a push service with a lifecycle and version strings kept per action. It registers
 * handlers by object or class name, as FunctionHandleManager does, and looks up or deletes stored
 * messages by channel, id or action.
 */
package com.cmcm.cmcar.mipush.pushapi;

import android.content.Context;

import com.cmcm.cmcar.mipush.pushmessage.PushMessage;

import java.util.List;

public interface IPushService
{
	public void initialize(Context ctx);
	public void unInitialize();
	public boolean clearActionVersion(int nAction);
	public String getActionVersion(int nAction);
	public boolean updateActionVersion(int nAction, String strVersion);
	public void registerService(Context ctx, IPushHandle handle, int nChannel);
	public void registerService(Context ctx, String sClassName, int nChannel);
	public List<PushMessage> getMessage();
	public List<PushMessage> getMessage(String strChannel);
	public PushMessage getMessage(String strMsgID, int nAction);
	public int deleteMessage(int nAction);
	public boolean deleteMessage(String strMsgID);
	
	public String getDownloadPath(Context context, String strUrl,int  nAction);

}

/*
 * Connects the app to the MiPush SDK and moves every SDK callback onto one private HandlerThread.
 * initPushService starts that thread before registering the listener and the SDK, so callbacks
 * find mMsgHandler set; callbacks that arrive while it is null are dropped. On the worker thread a
 * new registration id is saved and reported, and the device UUID is set as alias. A confirmed
 * alias is then kept in memory and preferences, while pass-through messages are reported and
 * handed to MiPushMessageHandler. unitPushService unregisters the listener and then asks the
 * looper to quit.
 */
package com.cmcm.cmcar.mipush.pushmessage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.kinfoc.KInfocCommon;
import com.cmcm.cmcar.mipush.MiPushMessageHandler;
import com.cmcm.cmcar.mipush.MiPushMessageReceiver;
import com.cmcm.cmcar.mipush.MiPushRpt;
import com.cmcm.cmcar.util.log.Log;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.ref.WeakReference;

public class MiPushManager implements IMiPushReceiverListener
{
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	
	public static final String TAG = MiPushManager.class.getSimpleName();

	/**
	 * What codes for the worker handler; they are private to this class and separate from the
	 * IMiPushReceiverListener command numbers.
	 */
	private static final int MSG_LOOP_QUIT = 1 ;
	private static final int MSG_RECEIVE_REGID = 2;
	private static final int MSG_RECEIVE_THROUGH = 3;
	private static final int MSG_RECEIVE_ALIAS = 4;
	private static final int MSG_RECEIVE_UNALIAS = 5;
	
	/**
	 * Single instance; the context from the first getInstance call is the one kept, and later
	 * calls ignore their argument.
	 */
	private static MiPushManager mInstance = null;
	private MyHandler mMsgHandler = null;
	private String mStrRegId = null;
	private String mStrAlias = null;
	private Context mContext = null;
	
	private MiPushManager(Context context)
	{
		mContext = context;
	}

	public synchronized static MiPushManager getInstance(Context context) 
	{
		if (mInstance == null)
		{
			mInstance = new MiPushManager(context);
		}

		return mInstance;
	}

	// 初始化小米推送服务
	public void initPushService()
	{
		initLoopThread();
		initPushListener();
		initMiPushService();
		Log.error(TAG, "initPushService");
	}

	public void unitPushService()
	{
		uninitPushListener();	
		uninitLoopThread();
		Log.error(TAG, "unitPushService");
	}

	private void initPushListener() 
	{
		MiPushMessageReceiver.registerPushListener(this);		
	}	
	
	private void uninitPushListener()
	{
		MiPushMessageReceiver.unregisterPushListener(this);		
	}

	private void initMiPushService() 
	{	
		MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
		MiPushRpt.rptMiPushUser(mContext, 1);
	}

	private void initLoopThread()
	{
		HandlerThread thread = new HandlerThread("");
		// Start must come before getLooper, because an unstarted HandlerThread has no looper to
		// return.
		thread.start();
		mMsgHandler = new MyHandler(thread.getLooper(), this);
	}	
	
	private void uninitLoopThread()
	{
		if(mMsgHandler != null)
		{
			// The quit request is queued behind messages already posted, so those are still
			// handled first.
			Message msg = mMsgHandler.obtainMessage();
			msg.what = MSG_LOOP_QUIT;
			mMsgHandler.sendMessage(msg);
		}
	}

	@Override
	public void OnReceiveThroughMsg(MiPushMessage message) 
	{	
		if(mMsgHandler != null)
		{
			if(message != null)
			{
				Log.error(TAG, "OnReceiveThroughMsg");
				Message msg = mMsgHandler.obtainMessage();
				msg.what = MSG_RECEIVE_THROUGH;
				msg.obj = message;
				mMsgHandler.sendMessage(msg);
			}
		}	
	}

	@Override
	public void OnReceiveRegId(String strRegId) 
	{
		if(mMsgHandler != null)
		{
			if(strRegId != null)
			{
				Log.error(TAG, "OnReceiveRegId_RegId:" + strRegId);
				Message msg = mMsgHandler.obtainMessage();
				msg.what = MSG_RECEIVE_REGID;
				msg.obj = strRegId;
				mMsgHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnReceiveCommand(int nMiPushCmd, String... argus) 
	{
		if(mMsgHandler != null)
		{
			Log.error(TAG, "OnReceiveCommand:" + String.valueOf(nMiPushCmd));
			Message msg = mMsgHandler.obtainMessage();
			
			// Only a recognized command with at least one argument is sent; otherwise the obtained
			// message is never sent.
			boolean bSend = false;
			switch(nMiPushCmd)
			{
				case IMiPushReceiverListener.CMD_RECEIVE_ALIAS:
				{
					if(argus.length > 0)
					{
						msg.what = MSG_RECEIVE_ALIAS;
						msg.obj = argus[0];
						bSend = true;
					}
				}
				break;
					
				case IMiPushReceiverListener.CMD_RECEIVE_UNALIAS:
				{
					if(argus.length > 0)
					{
						msg.what = MSG_RECEIVE_UNALIAS;
						msg.obj = argus[0];
						bSend = true;
					}
				}
				break;
					
			}		
			
			if(bSend)
			{
				mMsgHandler.sendMessage(msg);
			}
		}
		
	}	
	
	private void rptAlias()
	{
		MiPushRpt.rptMiPushUser(mContext, 3);
	}
	
	private void handleRegId(String strRegId)
	{
		if(strRegId != null)
		{		
			setRegId(strRegId);
			
			// The old id must be read before saveRegId overwrites the preference, so the report
			// can compare the previous and new ids.
			String strOldRegId = getSavedRegId();
			saveRegId(strRegId);
			
			rptRegId(strRegId, strOldRegId);
			
			// The alias is the device UUID; if it is empty the routine stops, after the id has
			// already been saved and reported.
			String strSvrId = KInfocCommon.getUUID(CarApp.getAppContext());
				
			String strOldSvrId = getSavedAlias();
			
			if(TextUtils.isEmpty(strSvrId))
			{
				Log.error(TAG, "svrid is null!");
				
				return;
			}
				
			// Example: saved alias "A" and UUID "B" unset "A", then set "B"; if the saved alias is
			// empty or equal, only setAlias runs, so the same alias is set again on each new
			// registration id.
			if(!TextUtils.isEmpty(strOldSvrId) && !strSvrId.equals(strOldSvrId))
			{
				miPushUnSetAlias(strOldSvrId);
				Log.error(TAG, "alias not equals");
			}
			// mStrAlias and the stored alias change only later, when the SDK confirms through
			// CMD_RECEIVE_ALIAS.
			miPushSetAlias(strSvrId);
		}		
	}
	
	private synchronized void setRegId(String strRegId)
	{
		mStrRegId = strRegId;
	}
	
	public synchronized String getRegId()
	{
		// Empty string rather than null until an id has arrived in this process.
		return mStrRegId == null ? "":mStrRegId;
	}
	
	public synchronized String getAlias()
	{
		return mStrAlias == null ? "" : mStrAlias;
	}

	private void rptRegId(String strNewRegid,String strOldRegId)
	{
		if(MiPushRpt.checkNeedRptBjGcm(mContext, strNewRegid, strOldRegId))
		{
			MiPushRpt.rptBjGcm(mContext, strNewRegid, strOldRegId);
		}
		
		MiPushRpt.rptMiPushUser(mContext, 2);
	}
	
	public void miPushSetAlias(String strAlias)
	{
		if(mContext != null){
			try{
				// Subscribes to the topic "all" along with the alias; any SDK exception is
				// printed, and the log line still runs.
				MiPushClient.setAlias(mContext,strAlias,null);
				MiPushClient.subscribe(mContext,"all",null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.error(TAG, "miPushSetAlias:" + strAlias);
		}
	}
	
	private void miPushUnSetAlias(String strAlias)
	{
		MiPushClient.unsetAlias(mContext,strAlias,null);
		Log.error(TAG, "miPushUnSetAlias:" + strAlias);
	}	
	private synchronized void setAlias(String strAlias)
	{
		mStrAlias = strAlias;
	}

	private void rptRevMsg(MiPushMessage miPushMessage)
	{
		if (miPushMessage != null) {
			MiPushRpt.rptMsgRev(mContext, miPushMessage.getMessageId());
		}
	}	
	
	private void saveRegId(String strRegId)
	{
		AppMarketSharePreferences.putString(AppMarketSharePreferences.MIPUSH_REGID, strRegId);
	}
	
	private void saveAlias(String strAlias)
	{
		AppMarketSharePreferences.putString(AppMarketSharePreferences.MIPUSH_ALIAS, strAlias);
	}	
	
	public String getSavedRegId()
	{
		return AppMarketSharePreferences.getString(AppMarketSharePreferences.MIPUSH_REGID);
	}

	public String getSavedAlias()
	{
		return AppMarketSharePreferences.getString(AppMarketSharePreferences.MIPUSH_ALIAS);
	}
	
	/**
	 * Runs on the HandlerThread's looper; messages are ignored once the weakly referenced manager
	 * has been collected.
	 */
	private class MyHandler extends Handler 
	{
		
		WeakReference<MiPushManager> mMgr;

		public MyHandler(Looper looper, MiPushManager mgr) 
		{
			super(looper);
			mMgr = new WeakReference<MiPushManager>(mgr);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MiPushManager theMgr = mMgr.get();
			if (theMgr != null)
			{
				super.handleMessage(msg);
		
				int what = msg.what;
				Object obj = msg.obj;
				
				switch (what)
				{
					case MSG_LOOP_QUIT:
					{
						// Quitting the looper ends the HandlerThread; messages posted after this
						// are not handled.
						if(getLooper() != null)
						{
							getLooper().quit();
						}
						Log.error(TAG, "handleMessage_quitLooper");
					}
					break;

					case MSG_RECEIVE_REGID:
					{
						if(obj != null && obj instanceof String)
						{
							handleRegId((String)obj);
						}
					}
					break;
					
					case MSG_RECEIVE_THROUGH:
					{
						if(obj instanceof MiPushMessage)
						{
							rptRevMsg((MiPushMessage)obj);
							// Only the content string is parsed, and a new MiPushMessageHandler is
							// made for each message.
							new MiPushMessageHandler().onMsgReceive(((MiPushMessage)obj).getContent());
						}
					}
					break;

					case MSG_RECEIVE_ALIAS:
					{
						if(obj != null && obj instanceof String)
						{
							setAlias((String)obj);
							saveAlias((String)obj);
							rptAlias();
							
							Log.error(TAG, "handleMessage_set_alias");
						}
					}
					break;
					
					case MSG_RECEIVE_UNALIAS:
					{
						// Unset confirmations are only logged; the stored alias is left as it was.
						Log.error(TAG, "handleMessage_unset_alias");
					}
					break;
				}
			}
		}
	}
}

/*
 * Parses one JSON push payload into a flat string map plus typed fields that callers read through
 * getters. load copies every top-level key and value, then derives the type, action, time window,
 * report ratio, id and news fields from the keys in EnumNotifySectionName. isTimeAvailable decides
 * from the start and end times whether the message is valid now.
 */
package com.cmcm.cmcar.mipush.pushmessage;

import android.text.TextUtils;

import com.cm.plugincluster.interfaces.IPushMsg;
import com.cmcm.cmcar.mipush.hander.EnumNotifySectionName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.acdd.util.StringUtils;
import org.json.JSONObject;

public class PushMessage implements IPushMsg
{
	private enum MsgNotifyType
	{
	   	 Notify_Shake,
	   	 Notify_Ring,
	}

	public static final String sCHANNEL_NOTIFICATION = "notification";
	public static final String sCHANNEL_INSIDE = "inside";
	
	public enum MessageType
	{
		TYPE_Notify(1),   // 状态栏消息
		TYPE_Pipe(2);     // 管子消息

		private int mValue = 0;

		MessageType(int value) {
			mValue = value;
		}
	};
	
	public static final int sREPORT_ARRIVED = 1;   // 到达
	public static final int sREPORT_CLICKED = 2;   // 点击
	public static final int sREPORT_DELETED = 3;   // 删除
	public static final int sREPORT_SHOWED = 5;    // 通知栏展示
	
	private String  mJsonContent = null;//记录json串
	private int     mMsgAction = -1;//推送消息类型
	public boolean mbFromClickNotificationBanner = false;
	/**
	 * Keys in iteration order; mMaps holds their values.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private Map<String, String> mMaps = new HashMap<String, String>(); // hold the values
	private MessageType mMsgType = null;
	private long mStartTime = -1;
	private long mEndTime = -1;
	private int mReportRatio = 0;
	
	private MsgNotifyType mNotifyType;
	
	private String mMsgID;
	private String mNewsTitle;
	private String mNewsID;

	/**
	 * Returns true only when the string is non-empty and parses as a JSON object; on an exception,
	 * fields set before the failure keep their values.
	 */
	public boolean load(String jsonStr)
	{
		boolean bRet = false;
		
		if(!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				mJsonContent = new String(jsonStr);
				
				JSONObject msg = new JSONObject(jsonStr);
				Iterator<String> keys = msg.keys();

				while (keys.hasNext())
				{
					String key = keys.next();
					// Each value is kept as a string, whatever its JSON type.
					String value = msg.getString(key);
					 						
					mKeys.add(key);
					mMaps.put(key, value);
				}

				String section = mMaps.get(EnumNotifySectionName.KEY_SECTION);
				if (!TextUtils.isEmpty(section))
				{	
					// Any other section value leaves mMsgType null, which makes both
					// MiPushMessageHandler paths drop the message.
					if (section.equals(sCHANNEL_NOTIFICATION))
						mMsgType = MessageType.TYPE_Notify;
					else if (section.equals(sCHANNEL_INSIDE))
						mMsgType = MessageType.TYPE_Pipe;
				}
				
				String action = mMaps.get(EnumNotifySectionName.KEY_ACTION);
				if(!TextUtils.isEmpty(action))
				{
					// The long is cast to int, so a value outside int range wraps.
					mMsgAction = (int) StringUtils.string2Long(action, 0);
				}
				
				String sStartTime = mMaps.get(EnumNotifySectionName.KEY_START_TIME);
				if(!TextUtils.isEmpty(sStartTime))
				{
					mStartTime = StringUtils.string2Long(sStartTime, 0);
				}
				
				String sEndTime = mMaps.get(EnumNotifySectionName.KEY_END_TIME);
				if(!TextUtils.isEmpty(sEndTime))
				{
					mEndTime = StringUtils.string2Long(sEndTime, 0);
				}
				
				String sReportRatio = mMaps.get(EnumNotifySectionName.KEY_REPORT_RATIO);
				if(!TextUtils.isEmpty(sReportRatio))
				{
					// The fallback passed here is 100, while an absent or empty key keeps the
					// field default of 0.
					mReportRatio = (int) StringUtils.string2Long(sReportRatio, 100);
				}
				
				String sID = mMaps.get(EnumNotifySectionName.KEY_MSG_ID);
				if(!TextUtils.isEmpty(sID))
				{
					mMsgID = sID;
				}
				// Unlike pushid, the news fields are copied even when missing, leaving them null.
				mNewsID = mMaps.get(EnumNotifySectionName.KEY_NEWS_ID);
				mNewsTitle = mMaps.get(EnumNotifySectionName.KEY_NEWS_TITLE);
				
				bRet = true;
			}
			catch(Exception e)
			{
					e.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	public MessageType getMsgType()
	{
		return mMsgType;
	}
	
	public int getAction()
	{
		return mMsgAction;
	}
	
	public long getStartTime()
	{
		return mStartTime;
	}
	
	public long getEndTime()
	{
		return mEndTime;
	}
	
	public int getReportRatio()
	{
		return mReportRatio;
	}
	
	public String getID()
	{
		return mMsgID;
	}

	@Override
	public String getValue(String key)
	{
		String sRet = null;
		
		// Returns null both for a missing key and for a key mapped to null.
		if(mMaps != null && mMaps.containsKey(key))
		{
			sRet = mMaps.get(key);
		}
		return sRet;
	}

	@Override
	public boolean isFromClickNotification() 
	{
		return mbFromClickNotificationBanner;
	}
	
	/**
	 * Times are epoch seconds, and zero or negative means that bound is unset. Bounds are strict:
	 * with now 1000, start 900 and end 1100 is valid, start 1000 with end 1100 is not, and start 0
	 * with end 999 is not.
	 */
	public boolean isTimeAvailable()
	{
		boolean bRet = false;
		long lNow = System.currentTimeMillis() / 1000;
		
		if((mStartTime <= 0 && mEndTime <= 0) || (mStartTime <= 0 && mEndTime > lNow) || (mEndTime <= 0 && mStartTime < lNow)
			|| (mStartTime < lNow && mEndTime > lNow))
		{
			bRet =  true;
		}
		
		return bRet;
	}

	public String getNewsId() {
		return mNewsID;
	}

	public String getNewsTitle() {
		return mNewsTitle;
	}
}

/*
 * Builds one analytics record for a news push and sends it through SupportWrapper under the event
 * name cmcar_news_push; the setters return this so they can be chained before report.
 */
package com.cmcm.cmcar.mipush;

import com.cmcm.cmcar.kinfoc.SupportWrapper;

import java.util.HashMap;
import java.util.Map;

public class cmcar_news_push
{
	private String mstrPushID;
	private int mAction;
	
	public cmcar_news_push setActtion(int nAction)
	{
		mAction = nAction;
		
		return this;
	}
	
	public cmcar_news_push setPushID(String strPushID)
	{
		this.mstrPushID = strPushID;
		
		return this;
	}
	
	public void report()
	{
		Map<String, String> map = new HashMap<String, String>();
        map.put("news_action", String.valueOf(mAction));
        // If setPushID was never called, the id stays null and is put into the map that way.
        map.put("push_id", mstrPushID);
        SupportWrapper.report("cmcar_news_push", map);
	}
}

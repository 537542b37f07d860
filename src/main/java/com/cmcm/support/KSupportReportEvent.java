/*
 * Reports one fixed event id per instance, sending an item id and the inherited map data as a
 * string to a client wrapper.
 */
package com.cmcm.support;

import com.cmcm.support.base.KMapToString;

public class KSupportReportEvent extends KMapToString {

    protected int mEventId;

    protected KSupportClientWrap mWrap = null;

    public KSupportReportEvent(KSupportClientWrap wrap, int eventId)
    {
        mEventId = eventId;
        mWrap = wrap;
    }


    public void Report(int itemId)
    {
        // With a null wrapper, Report does nothing and the map is never converted.
        if(mWrap != null)
        {
            String filterData = mapToStr(mapData);

            mWrap.reportEvent(mEventId, itemId, filterData);
        }
    }
}

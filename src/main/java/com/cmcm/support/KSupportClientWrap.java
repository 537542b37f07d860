package com.cmcm.support;

/**
 * Reports numbered events through a client, as records of the "kevent" table.
 */
public class KSupportClientWrap {

    static final String EVENT_TABLE = "kevent";

    private final KSupportClient mClient;

    public KSupportClientWrap(KSupportClient client) {
        mClient = client;
    }

    public boolean reportEvent(int eventId, int itemId, String data) {
        String record = "event=" + eventId + "&item=" + itemId;
        if (data != null && data.length() > 0) {
            record += "&" + data;
        }
        return mClient != null && mClient.addRecord(EVENT_TABLE, record, 1);
    }
}

/*
 * Every report goes through SupportWrapper.report under the host env, batched, and is also written
 * to the local log. The reg-id report keeps its state in three AppMarketSharePreferences keys.
 * rptBjGcm writes the id, time and version code that checkNeedRptBjGcm compares, so callers check
 * first and report only when the check returns true.
 */
package com.cmcm.cmcar.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmcar.kinfoc.SupportWrapper;
import com.cmcm.cmcar.util.VersionUtils;
import com.cmcm.cmcar.util.system.AppMarketSharePreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Push reports, sent through SupportWrapper under the host env.
 */
public class MiPushRpt {

    static final String TABLE_MSG = "cmcar_mipush_msg";
    static final String TABLE_USER = "cmcar_mipush_user";
    static final String TABLE_BJ_GCM = "cmcar_mipush_bjgcm";

    /**
     * The action values written to TABLE_MSG.
     */
    static final int MSG_ACTION_PARSE = 1;
    static final int MSG_ACTION_RECEIVE = 2;

    /** A reg id already reported is reported again after this long. */
    static final long BJ_RPT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    public static void rptMsgParse(Context ctx, String msgId) {
        rptMsg(msgId, MSG_ACTION_PARSE);
    }

    public static void rptMsgRev(Context ctx, String msgId) {
        rptMsg(msgId, MSG_ACTION_RECEIVE);
    }

    private static void rptMsg(String msgId, int action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        map.put("action", String.valueOf(action));
        SupportWrapper.report(TABLE_MSG, map);
    }

    /**
     * type 1: push started, 2: reg id received, 3: alias set.
     */
    public static void rptMiPushUser(Context ctx, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        // Read at report time, so the row carries whatever reg id and alias are stored at that
        // moment.
        map.put("regid", AppMarketSharePreferences.getString(AppMarketSharePreferences.MIPUSH_REGID));
        map.put("alias", AppMarketSharePreferences.getString(AppMarketSharePreferences.MIPUSH_ALIAS));
        SupportWrapper.report(TABLE_USER, map);
    }

    /**
     * A reg id is reported when it differs from the one last reported, the app version changed
     * since, or the last report is a day old.
     */
    public static boolean checkNeedRptBjGcm(Context ctx, String newId, String oldId) {
        if (TextUtils.isEmpty(newId)) {
            return false;
        }
        // An id that differs from the one last reported goes out at once, whatever the time.
        if (!newId.equals(AppMarketSharePreferences.getString(AppMarketSharePreferences.MIPUSH_BJ_RPT_PARAM))) {
            return true;
        }
        if (AppMarketSharePreferences.getInt(AppMarketSharePreferences.MIPUSH_BJ_RPT_VER) != VersionUtils.getPackageVersionCode()) {
            return true;
        }
        long last = AppMarketSharePreferences.getLong(AppMarketSharePreferences.MIPUSH_BJ_RPT_TIME);
        // The absolute difference also triggers after the clock moves back. With last at now minus
        // 25 hours, 25 ≥ 24 hours gives true; last two days ahead of now also gives true; last 3
        // hours ago gives false.
        return Math.abs(System.currentTimeMillis() - last) >= BJ_RPT_INTERVAL;
    }

    public static void rptBjGcm(Context ctx, String newId, String oldId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("regid", newId);
        map.put("old_regid", oldId);
        // The report is queued before the state is written. Afterwards the check returns false for
        // this id until the version code changes or a day passes.
        SupportWrapper.report(TABLE_BJ_GCM, map);
        AppMarketSharePreferences.putString(AppMarketSharePreferences.MIPUSH_BJ_RPT_PARAM, newId);
        AppMarketSharePreferences.setLong(AppMarketSharePreferences.MIPUSH_BJ_RPT_TIME, System.currentTimeMillis());
        AppMarketSharePreferences.setInt(AppMarketSharePreferences.MIPUSH_BJ_RPT_VER, VersionUtils.getPackageVersionCode());
    }
}

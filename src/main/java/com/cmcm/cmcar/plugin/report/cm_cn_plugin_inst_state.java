/*
 * Collects the result of one plugin install and load attempt in one shared instance and sends it
 * as a "cm_cn_plugin_inst_state" report. Callers fill the fields with chained setters, then call
 * doReport to pass the current values to SupportWrapper.report. They call reset to restore the
 * failure defaults.
 */
package com.cmcm.cmcar.plugin.report;

import android.util.Log;

import com.cmcm.cmcar.kinfoc.SupportWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class cm_cn_plugin_inst_state {
    public final String TAG = "cm_cn_plugin_inst_state";

    public static final int LOAD_STATE_FAILED = 0;
    public static final int LOAD_STATE_SUCCES = 1;

    public static final int INST_STATE_FAILED = 0;
    public static final int INST_STATE_SUCCES = 1;

    private int mLoadState;
    private int mInstState;
    private String mFailedMsg;

    private int mPluginId;

    /**
     * Each setter returns this so calls can chain, as reset does.
     */
    public  cm_cn_plugin_inst_state setLoadState(int loadState) {
        mLoadState = loadState;
        return this;
    }

    public cm_cn_plugin_inst_state setInstState(int instState) {
        mInstState = instState;
        return this;
    }

    public cm_cn_plugin_inst_state setFailedMsg(String msg) {
        mFailedMsg = msg;
        return this;
    }

    public cm_cn_plugin_inst_state setPluginId(int pluginId) {
        mPluginId = pluginId;
        return this;
    }

    public void reset() {
        // The defaults mark both states failed, with an empty message and plugin id -1.
        setInstState(INST_STATE_FAILED).setLoadState(LOAD_STATE_FAILED).setFailedMsg("");
        setPluginId(-1);
    }

    public synchronized void doReport() {
        // LinkedHashMap keeps the keys in insertion order: plugin_id, inst_state, load_state,
        // failed_msg.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("plugin_id", String.valueOf(mPluginId));
        map.put("inst_state", String.valueOf(mInstState));
        map.put("load_state", String.valueOf(mLoadState));
        map.put("failed_msg", mFailedMsg);
        SupportWrapper.report("cm_cn_plugin_inst_state", map);
    }

    /**
     * The holder class is initialised on the first getIns call, which creates the single instance
     * then.
     */
    private static final class SingltonHolder {
        private static cm_cn_plugin_inst_state singlton = new cm_cn_plugin_inst_state();
    }

    public synchronized static cm_cn_plugin_inst_state getIns() {
        return SingltonHolder.singlton;
    }

    /**
     * Returns the throwable's stack trace as text through android Log.
     */
    public static String getExceptionDetail(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

}

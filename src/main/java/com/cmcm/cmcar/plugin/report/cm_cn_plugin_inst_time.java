/*
 * Times one plugin install step and sends the cost, the step and the plugin version as a
 * "cm_cn_plugin_inst_time" report through one shared instance. Callers set the start time and then
 * the end time, which stores the difference. doReport then passes the values to
 * SupportWrapper.report.
 */
package com.cmcm.cmcar.plugin.report;

import com.cmcm.cmcar.kinfoc.SupportWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class cm_cn_plugin_inst_time {
    public final String TAG = "cm_cn_plugin_inst_time";

    public enum em_inst_time_step{
        em_its_none,
        em_its_inst
    }

    private long mStartTime = 0;
    private long mCostTime = 0;
    private em_inst_time_step mTimeStep;
    private String mStrPluginVer;

    public cm_cn_plugin_inst_time() {
        mTimeStep = em_inst_time_step.em_its_none;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        // Cost is endTime minus the stored start, so setStartTime must come first; for example, a
        // start of 1000 and an end of 1250 give 250.
        long lCostTime = endTime - mStartTime;
        setCostTime(lCostTime);
    }

    public void setCostTime(long costTime) {
        mCostTime = costTime;
    }

    public void setTimeStep(em_inst_time_step step) {
        mTimeStep = step;
    }

    public void setStrPluginVer(String strPluginVer) {
        mStrPluginVer = strPluginVer;
    }

    public void reset() {

        // The start is cleared before setEndTime(0), so the recomputed cost is 0 - 0 = 0.
        setStartTime(0);
        setEndTime(0);
        setTimeStep(em_inst_time_step.em_its_none);
        setStrPluginVer("");
    }

    public synchronized void doReport() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("cost_time", String.valueOf(mCostTime));
        // The step is sent as its ordinal, em_its_none as "0" and em_its_inst as "1", so
        // reordering the enum changes the reported values.
        map.put("time_step", String.valueOf(mTimeStep.ordinal()));
        map.put("plugin_ver", mStrPluginVer);
        SupportWrapper.report("cm_cn_plugin_inst_time", map);
    }

    private static final class SingltonHolder {
        private static cm_cn_plugin_inst_time singlton = new cm_cn_plugin_inst_time();
    }

    public synchronized static cm_cn_plugin_inst_time getIns() {
        return SingltonHolder.singlton;
    }

}

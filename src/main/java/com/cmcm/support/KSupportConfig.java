package com.cmcm.support;

/**
 * Where the reporting client keeps the time of its last batch upload.
 */
public interface KSupportConfig {
    long getLastBatchReportTime();

    void setLastBatchReportTime(long time);
}

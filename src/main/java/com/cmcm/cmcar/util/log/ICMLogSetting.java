/*
 * Log levels, plus the two questions every log policy answers for a level and tag.
 */
package com.cmcm.cmcar.util.log;

/**
 * 日志输出策略的方案接口
 */
public interface ICMLogSetting {
    /**
     * CMLogUtils adds the ordinal to logcat's VERBOSE priority, so VERBOSE through ASSERT must
     * keep this order.
     */
    public enum Level { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, CORE }
    
    public boolean isWriteConsoleEnable(Level level, String tag);
    
    public boolean isWriteFileEnable(Level level, String tag);
}

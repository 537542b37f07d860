/*
 * A log policy that refuses console and file output for every level and tag; CMLogUtils treats the
 * refused file answer as blocking all output.
 */
package com.cmcm.cmcar.util.log;

/**
 * 云端配置的日志输出策略，目前控制台和文件输出均关闭
 */
public class CMLogCloudSetting implements ICMLogSetting {

    public CMLogCloudSetting() {
    }

    @Override
    public boolean isWriteConsoleEnable(Level level, String tag) {
        return false;
    }

    @Override
    public boolean isWriteFileEnable(Level level, String tag) {
        return false;
    }
}

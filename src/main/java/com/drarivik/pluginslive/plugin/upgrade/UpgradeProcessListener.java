/*
 * Callback base for UpgradeCenterNew stages. Every callback is a no-op, so callers override only
 * what they need. By default, downloads over non-Wi-Fi are refused and the user is reported as not
 * watching.
 */
package com.drarivik.pluginslive.plugin.upgrade;

public class UpgradeProcessListener {
    // 安装结束
    public void installEnd(boolean neededReboot) {
    }

    public void installBegin() {
    }

    // 下载进度
    public void downloadProgress(int percent) {
    }

    // 下载失败
    public void downloadFailed() {
    }

    public void downloadBegin() {
    }

    // 非无线下载开关
    public boolean canDownloadOverNonWifi() {
        return false;
    }

    // 不需要更新//不走升级的回调
    public void notNeedUpgrade() {
    }

    // 用户是否正在使用软件
    public boolean isUserWatching() {
        return false;// 默认用户不在观察升级情况
    }
}

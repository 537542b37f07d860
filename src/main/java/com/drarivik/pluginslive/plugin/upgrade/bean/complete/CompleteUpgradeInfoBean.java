/*
 * Holds a parsed full-upgrade response: the interval, whether an upgrade is needed, an opaque
 * upinfo string and the plugin list, which stays unset when no upgrade is needed. fetchPlugins
 * lets callers read the plugins without null checks.
 */
package com.drarivik.pluginslive.plugin.upgrade.bean.complete;

import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;

import java.util.Collections;
import java.util.List;

public class CompleteUpgradeInfoBean {
    /**
     * 间隔时间
     */
    private int interval;

    /**
     * 是否需要升级
     */
    private boolean needupgrade;

    /**
     * 插件列表
     */
    private CompletePluginsListInfoBean plugin;

    /**
     * 升级信息
     */
    private String upinfo;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    public void setNeedupgrade(boolean needupgrade) {
        this.needupgrade = needupgrade;
    }

    public boolean getNeedupgrade() {
        return needupgrade;
    }

    public void setPlugin(CompletePluginsListInfoBean plugin) {
        this.plugin = plugin;
    }

    public CompletePluginsListInfoBean getPlugin() {
        return plugin;
    }

    /**
     * Never returns null: with no plugin holder, or a holder whose list is null (the parser stores
     * null for an empty array), it returns Collections.emptyList(), which cannot be added to.
     */
    public List<PluginItemBean> fetchPlugins() {
        List<PluginItemBean> result = null;
        if (plugin != null) {
            result = plugin.getPlugins();
        }
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    public void setUpinfo(String upinfo) {
        this.upinfo = upinfo;
    }

    public String getUpinfo() {
        return upinfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(" interval : ").append(interval).append(",needupgrade : ")
                .append(needupgrade).append(",upinfo : ").append(upinfo).append(",plugin : ")
                .append(plugin).append("}");
        return sb.toString();
    }
}

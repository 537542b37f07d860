/*
 * Wraps a single plugin entry; toString delegates to that entry, so the entry must be set first or
 * toString throws NullPointerException.
 */
package com.drarivik.pluginslive.plugin.upgrade.bean.partial;

import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;

/**
 * 单个插件信息
 */
public class SinglePluginInfoBean {
    private PluginItemBean plugin;

    public void setPlugin(PluginItemBean plugin) {
        this.plugin = plugin;
    }

    public PluginItemBean getPlugin() {
        return plugin;
    }

    @Override
    public String toString() {
        return plugin.toString();
    }
}

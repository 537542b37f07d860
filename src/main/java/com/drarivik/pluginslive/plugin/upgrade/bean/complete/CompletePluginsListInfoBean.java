package com.drarivik.pluginslive.plugin.upgrade.bean.complete;

import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;

import java.util.List;

/**
 * The plugin list of an update answer, sorted by install order.
 */
public class CompletePluginsListInfoBean {

    private List<PluginItemBean> plugins;

    public void setPlugins(List<PluginItemBean> plugins) {
        this.plugins = plugins;
    }

    public List<PluginItemBean> getPlugins() {
        return plugins;
    }

    @Override
    public String toString() {
        return "{ plugins : " + plugins + "}";
    }
}

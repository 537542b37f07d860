/*
 * Main plugin command ids; GET_MAIN_PLUGIN_MODULE is 0x11000001, inside the 0x11000000 to
 * 0x11FFFFFF range that routes to the main plugin commander.
 */
package com.cm.plugincluster.plugin0;

import com.cm.plugincluster.spec.BaseCommands;

/**
 * 一级插件所有ICommander必须实现的命令
 * id命名规范: IDX_xxx表示ICommander中该命令ID的起始值. xxx表示为ICommander分配的专属id段
 */
public class MainCommands extends BaseCommands{
    public static final int GET_MAIN_PLUGIN_MODULE = IDX_MAIN_PLUGIN_BEGIN+1;
}

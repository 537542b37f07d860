/*
 * Module numbers used as keys for registered commanders; 0 marks a command id that lies in no
 * known range.
 */
package com.cm.plugincluster.spec;

public class CommanderModule {
	/**
	 * 无效模块编号
	 */
	public static final int COMMANDER_UNKNOWN = 0;
	/**
	 * 宿主（启动插件App）：0x10000000～0x10FFFFFF(268435456～285212671)
	 */
	public static final int COMMANDER_HOST = 1;

	/**
	 * 一级插件（Main插件）：0x11000000～0x11FFFFFF(285212672～301989887)
	 */
	public static final int COMMANDER_MAIN_PLUGIN = 2;
}

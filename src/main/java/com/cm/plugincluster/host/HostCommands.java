package com.cm.plugincluster.host;

import com.cm.plugincluster.spec.BaseCommands;

/**
 * 宿主所有ICommander必须实现的命令
 * id命名规范: IDX_xxx表示ICommander中该命令ID的起始值. xxx表示为ICommander分配的专属id段
 */
public class HostCommands extends BaseCommands {
	/**
	 * 获取宿主的Infoc上报模块
	 */
	public static final int GET_KINFOC_MODULE = IDX_HOST_BEGIN+1;
	/**
	 * 获取指定key的配置Boolean
	 */
	public static final int GET_CFG_BOOLEAN = IDX_HOST_BEGIN+2;
	/**
	 * 获取指定key的配置INT
	 */
	public static final int GET_CFG_INT = IDX_HOST_BEGIN+3;
	/**
	 * 获取指定key的配置LONG
	 */
	public static final int GET_CFG_LONG = IDX_HOST_BEGIN+4;
	/**
	 * 获取指定key的配置FLOAT
	 */
	public static final int GET_CFG_FLOAT = IDX_HOST_BEGIN+5;
	/**
	 * 获取指定key的配置String
	 */
	public static final int GET_CFG_STRING = IDX_HOST_BEGIN+6;
	/**
	 * 设置key的配置Boolean
	 */
	public static final int SET_CFG_BOOLEAN = IDX_HOST_BEGIN+7;
	/**
	 * 设置key的配置INT
	 */
	public static final int SET_CFG_INT = IDX_HOST_BEGIN+8;
	/**
	 * 设置key的配置LONG
	 */
	public static final int SET_CFG_LONG = IDX_HOST_BEGIN+9;
	/**
	 * 设置key的配置FLOAT
	 */
	public static final int SET_CFG_FLOAT = IDX_HOST_BEGIN+10;
	/**
	 * 设置key的配置String
	 */
	public static final int SET_CFG_STRING = IDX_HOST_BEGIN+11;
	
}

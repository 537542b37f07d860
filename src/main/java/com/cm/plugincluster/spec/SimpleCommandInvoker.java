/*
 * Subclasses override only the hooks they need; with none overridden, invoke ignores its arguments
 * and returns null.
 */
package com.cm.plugincluster.spec;

/**
 * 简单命令包装器 提供三个简单包装接口 三个接口执行顺序为:
 * 有参数没返回值的函数->无参数没返回值的函数->无参数有返回值的函数
 * 
 */
public class SimpleCommandInvoker implements CommandInvoker {

	@Override
	public Object invoke(Object... args) {
		invokeEmptyReturn(args);
		invokeOnly();
		return invokeEmptyArgs();
	}

	public void invokeEmptyReturn(Object... args) {

	}

	public Object invokeEmptyArgs() {
		return null;
	}

	public void invokeOnly() {

	}

}

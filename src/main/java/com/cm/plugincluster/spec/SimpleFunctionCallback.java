/*
 * Callback counterpart of SimpleCommandInvoker with the same hook scheme, plus a static helper
 * that invokes any FunctionCallback.
 */
package com.cm.plugincluster.spec;

/**
 * 简单命令回调 提供三个简单包装接口 三个接口执行顺序为:
 * 有参数没返回值的函数->无参数没返回值的函数->无参数有返回值的函数
 * 
 */
public class SimpleFunctionCallback implements FunctionCallback {
	
	/**
	 * Returns null for a null callback, and also when the callback throws
	 * ArrayIndexOutOfBoundsException, which is printed; any other exception propagates to the
	 * caller.
	 */
	public static Object perform(FunctionCallback callback,Object... args){
	    if (callback != null) {
            try {
                return callback.onCallback(args);
            }catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return null;
	}

	@Override
	public Object onCallback(Object... args) {
		onCallbackEmptyReturn(args);
		onCallbackOnly();
		return onCallbackEmptyArgs();
	}

	public void onCallbackEmptyReturn(Object... args) {
	}

	public Object onCallbackEmptyArgs() {
		return null;
	}

	public void onCallbackOnly() {

	}

}

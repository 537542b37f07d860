/*
 * A static logging front end. Each level method, including the Throwable overloads, which append a
 * stack trace after a newline, funnels into log. log asks getOperator for a bitmask of
 * destinations, then doOperator writes to logcat and/or Log's file store. The cloud policy gates
 * everything. After it, the user switch enables both outputs; otherwise the local file-based
 * policy answers for each output separately.
 */
package com.cmcm.cmcar.util.log;

import com.cmcm.cmcar.util.log.ICMLogSetting.Level;

/**
 * 简单的日志工具类，支持对日志进行分级、分Tag
 */
public final class CMLogUtils {
	/**
	 * Bit flags; the combined mask is 2 | 4 = 6.
	 */
	public static final int OPERATOR_MASK_CONSOLE = 2;
	public static final int OPERATOR_MASK_FILE = 4;
	public static final int OPERATOR_MASK_CONSOLE_FILE = OPERATOR_MASK_FILE
			| OPERATOR_MASK_CONSOLE;

	/**
	 * The local policy reads its file once, when this class is initialized. Nothing in this class
	 * calls refresh again.
	 */
	private static ICMLogSetting mLocalSetting = new CMLogLocalSetting();
	private static ICMLogSetting mCloudSetting = new CMLogCloudSetting();

	/** 用户在软件中对log开关的高级设置 */
	private static boolean mUserSwitchEnable = false;

	protected CMLogUtils() {
	}

	public static void v(String tag, String msg) {
		log(Level.VERBOSE, tag, msg);
	}

	public static void d(String tag, String msg) {

		log(Level.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		log(Level.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Level.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		log(Level.ERROR, tag, msg);
	}

	public static void core(String tag, String msg) {
		log(Level.CORE, tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		v(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void d(String tag, String msg, Throwable tr) {
		d(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void i(String tag, String msg, Throwable tr) {
		i(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void w(String tag, String msg, Throwable tr) {
		w(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void e(String tag, String msg, Throwable tr) {
		e(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void core(String tag, String msg, Throwable tr) {
		core(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	public static void v(String tag, Throwable tr) {
		v(tag, android.util.Log.getStackTraceString(tr));
	}

	public static void d(String tag, Throwable tr) {
		d(tag, android.util.Log.getStackTraceString(tr));
	}

	public static void i(String tag, Throwable tr) {
		i(tag, android.util.Log.getStackTraceString(tr));
	}

	public static void w(String tag, Throwable tr) {
		w(tag, android.util.Log.getStackTraceString(tr));
	}

	public static void e(String tag, Throwable tr) {
		e(tag, android.util.Log.getStackTraceString(tr));
	}

	public static void core(String tag, Throwable tr) {
		core(tag, android.util.Log.getStackTraceString(tr));
	}

	/**
	 * 获得用户设定的log开关。为true时，不再判断本地配置，日志同时输出到控制台和文件。
	 *
	 * @return 用户设定的log开关状态
	 */
	public static boolean isUserSwitchEnable() {
		return mUserSwitchEnable;
	}

	/**
	 * 设置用户设定好的log开关
	 *
	 * @param switchEnable
	 *            为true时，不再判断本地配置
	 */
	public static void setUserSwitchEnable(boolean switchEnable) {
		mUserSwitchEnable = switchEnable;
	}

	private static void log(Level level, String tag, String msg) {
		int operator = getOperator(level, tag);
		doOperator(level, tag, msg, operator);
	}

	/**
	 * Only the cloud file answer is consulted as the gate, and it blocks console output too. With
	 * the user switch on, the result is 6. Otherwise, a local policy allowing file but not console
	 * gives 4, and one allowing both gives 6.
	 */
	private static int getOperator(Level level, String tag) {
		int operator = 0;
		if (!mCloudSetting.isWriteFileEnable(level, tag)) {
			// 云端已屏蔽，不用再做其他操作了
			return operator;
		} else {
			if (mUserSwitchEnable) {
				// 用户手动开启，不用判断mLocalSetting
				operator = OPERATOR_MASK_CONSOLE_FILE;
			} else {
				// 默认策略
				if (mLocalSetting.isWriteFileEnable(level, tag)) {
					operator |= OPERATOR_MASK_FILE;
				}
				if (mLocalSetting.isWriteConsoleEnable(level, tag)) {
					operator |= OPERATOR_MASK_CONSOLE;
				}
			}
		}

		return operator;
	}

	/**
	 * For example, WARN has ordinal 3, so its priority is 2 + 3 = 5, logcat's WARN. CORE skips the
	 * ordinal and uses ERROR, 6.
	 */
	private static void doOperator(Level level, String tag, String msg,
			int operator) {
		// VERBOSE to ASSERT are logcat's priorities 2 to 7 in order; CORE goes out as an error.
		int priority = level == Level.CORE ? android.util.Log.ERROR : android.util.Log.VERBOSE + level.ordinal();
		if ((operator & OPERATOR_MASK_CONSOLE) != 0) {
			android.util.Log.println(priority, tag, msg);
		}
		if ((operator & OPERATOR_MASK_FILE) != 0) {
			// Log's file takes the letters v, d, i, w and e; an assert is stored as an error.
			Log.storeLog(String.valueOf("vdiwee".charAt(priority - android.util.Log.VERBOSE)), tag, msg);
		}
	}
}

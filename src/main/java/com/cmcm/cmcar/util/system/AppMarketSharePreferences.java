/*
 * Central store for app flags, timestamps and counters, kept as key constants plus static typed
 * get/put wrappers over one SharePrefHelper-backed preferences file. init() must run first: until
 * then every write is dropped and every read returns its default (0, false, empty string, or true
 * for a few flags). Each write commits synchronously. On top of the raw accessors sit small
 * policies: how often to report activity per day, a running saved-traffic total, a floor for the
 * patch size limit, a main-version change check and a seven-day interval for the root check.
 */
package com.cmcm.cmcar.util.system;

import java.util.Calendar;
import java.util.Locale;

public class AppMarketSharePreferences {

	// SharedPreferences 文件名
	public final static String app_market_preference = "appmarketpreferences";

	// 判断是否是第一次使用这个soft
	public final static String firstrecord_key = "isfirst";
	// 是否第一次上报
	public final static String fisrtSend_key = "fisrt_to_report";
	// 判断是否是第一次显示应用引导
	public final static String firstappGuide = "firstappguide";
	// 记录是否展现图片
	public final static String img_display_key = "img_display";

	/**
	 * 是否第一次进入首页
	 */
	public final static String firstIntoHomepage = "firstIntoHomepage";

	// 第一次显示要更新的应用
	public final static String firstShortCutStart = "firstShortCutStart";

	/**
	 * 最后上报活跃的时间，毫秒
	 */
	public static final String RePortTime = "ac_report_time";

	public static final String LAST_APP_INSTALL_DIALOG_POP_TIME = "LastAppInstallDialogPopTime";
	public static final String LAST_APP_UNINSTALL_NOTIFICATION_POP_TIME = "LastAppUninstallNotificationPopTime";
	public static final String LAST_UPGRADE_OPERATE_TIME = "LastUpgradeOperateTime";
	public static final String CUR_APK_VERCODE = "cur_apk_vercode";
	public static final String DATA_SOURCE = "data_source";
	// 首次安装的日期
	public static final String Installed_Day = "fisrt_install_day";
	public final static String firstCreateDeskSearchShortCut = "firstCreateDeskSearchShortCut";
	public final static String firstCreateGameBoxShortCut = "firstCreateGameBoxShortCut";
	// SHORTCUT_GROUP显示的Num标示..
	public final static String displayShortCutNum = "displayShortCutNum";

	/**
	 * 快捷方式上显示的升级数字
	 */
	public final static String shortCutUpgradeNum = "shortCutUpgradeNum";
	// 主版本
	private final static String MAIN_VERSION = "mainversion";
	/** 流量 */
	public final static String cutDownFlow = "cut_down_flow";

	public final static String updatetime_key = "update_time";
	public final static String needlist_key = "needlisttimes";
	public final static String needshowdialog_key = "needshowdialogs";

	/**
	 * 上一次提交缓存的时间
	 */
	private static final String LAST_SUBMIT_CACHE_TIME = "lastSubmitCacheTime";

	/**
	 * 自更新的最后时间
	 */
	public final static String homeSelfUpdTime = "home_self_update_time";

	/**
	 * 定时自更新上次更新的时间
	 */
	public final static String timeSelfUpdTime = "time_self_update_time";

	/**
	 * 点击"安装应用后删除安装包"是否显示开关后的状态判断
	 */
	public final static String deleteApkAfterSetup = "delete_apk_after_setup";

	/**
	 * 最大补丁大小，默认20MB。
	 */
	public final static String maxPatchSize = "maxPatchSize";

	/**
	 * 保存的IMEI
	 */
	public final static String IMEI = "phone_imei";

	/**
	 * 保存的IMSI
	 */
	public final static String IMSI = "system_imsi";

	/**
	 * 机型升级项升级信息上一次更新的时间 默认值：0
	 */
	private final static String shortCutUpdateTime = "shortCutUpdateTime";

	/** 记录重复的机型 **/
	public final static String duplicatePhoneModel = "duplicatePhoneModel";

	// 兼容文件的更新时间
	public final static String COMPT_UPDATE_TIME = "compt_update_time";

	public final static String newMediaTransferDoneSub = "newMediaTransferDoneSub";

	//MiPush push alias 
	public static final String MIPUSH_ALIAS = "MiPushAlias";
	//MiPush RegId
	public static final String MIPUSH_REGID = "MiPushRegId";

	public static final String firstCloseSettingShortCut = "firstCloseSettingShortCut";
	//========================== 后台逻辑所 ============================================
	/** 后台SERVER: 开启GZIP的标志*/
	private static final String IS_NEED_GZIP = "isNeedGZip";
	/** APP是否被成功调用load方法。
	 * true：load成功。
	 * false：未被调用。
	 */
	private static final String APP_INIT_LOADED = "isAppLoaded";

	/** 当天上报活跃的次数 */
	private static final String reportActiveCount = "ac_report_count";
	
	/** MiPush BJ Report Param */
	public static final String MIPUSH_BJ_RPT_PARAM = "MiPushBjRptParam";
	
	/** MiPush BJ Report Time */
	public static final String MIPUSH_BJ_RPT_TIME = "MiPushBjRptTime";
	
	/** MiPush BJ Report Version */
	public static final String MIPUSH_BJ_RPT_VER = "MiPushBjRptVer";
	
	/**
	 * Shared helper behind all accessors. It stays null until init(), and each method checks it,
	 * so calls made before init() quietly do nothing or return defaults.
	 */
	private static SharePrefHelper appmarket = null;
	
	/**
	 * Builds the helper without a context, so the helper looks up the application context itself.
	 * Calling init() again just replaces the helper.
	 */
	public static void init(){
		appmarket = new SharePrefHelper();
	}
	
	public static void putLong(String key, long defvalue){
		if (appmarket != null) {
			// commit() writes before returning, so a read right after sees the new value. The put
			// and set variants for each type behave the same way.
			appmarket.edit().putLong(key, defvalue).commit();
		}
	}
	
	public static void putBoolean(String key, Boolean defvalue){
		if (appmarket != null) {
			appmarket.edit().putBoolean(key, defvalue).commit();
		}
	}
	
	public static void putInt(String key, Integer defvalue){
		if (appmarket != null) {
			appmarket.edit().putInt(key, defvalue).commit();
		}
	}
	
	public static void putString(String key, String defvalue){
		if (appmarket != null) {
			appmarket.edit().putString(key, defvalue).commit();
		}
	}
	
	public static String getString(String key){
		if (appmarket == null) {
			return "";
		}else {
			return appmarket.getString(key, "");
		}
	}
	
	public static int getInt(String key){
		if (appmarket != null) {
			return appmarket.getInt(key, 0);
		}
		return 0;
	}

	public static void setInt(String key, int defvalue){
		if (appmarket != null) {
			appmarket.edit().putInt(key, defvalue).commit();
		}
	}

	public static long getLong(String key){
		if (appmarket != null) {
			return appmarket.getLong(key, 0);
		}
		return 0;
	}
	
	public static void setLong(String key, long defvalue){
		if (appmarket != null) {
			appmarket.edit().putLong(key, defvalue).commit();
		}
	}
	
	public static boolean getBoolean(String key){
		if (appmarket != null) {
			return appmarket.getBoolean(key, false);
		}
		return false;
	}
	
	public static void setBoolean(String key, boolean defvalue){
		if (appmarket != null) {
			appmarket.edit().putBoolean(key, defvalue).commit();
		}
	}
	
	/**
	 * Returns false when an activity report is due. Dates are compared by year, month and day in
	 * the device's default time zone. On a new day, or when nothing was ever reported (a stored
	 * time of 0 falls on a much earlier day), the daily count resets and a report is due. On the
	 * same day a report is due only if at least two hours have passed, measured as an absolute
	 * difference, and fewer than two reports were sent. For example, last 09:00 with count 1 and
	 * now 11:30 gives false; now 10:30 gives true.
	 */
	public static boolean isReportAcToday() {
		boolean isReportToday = true;
		long lastReportActivateTime = getLong(RePortTime);
		long currTime = System.currentTimeMillis();
		Calendar currCalendar = Calendar.getInstance(Locale.CHINESE);
		currCalendar.setTimeInMillis(currTime);
		Calendar submitCalendar = Calendar.getInstance(Locale.CHINESE);
		submitCalendar.setTimeInMillis(lastReportActivateTime);
		if (currCalendar.get(Calendar.DATE) == submitCalendar
				.get(Calendar.DATE)
				&& currCalendar.get(Calendar.MONTH) == submitCalendar
						.get(Calendar.MONTH)
				&& currCalendar.get(Calendar.YEAR) == submitCalendar
						.get(Calendar.YEAR)) {
			// 同一天内：距上次上报满2小时且上报次数少于2次时才需再次上报
			if ((Math.abs(currTime - lastReportActivateTime)) >= 2 * 60 * 60 * 1000
					&& getLong(reportActiveCount) < 2) {
				isReportToday = false;
			}
		} else {
			// Resetting here makes the counter track only today's reports; setReportAcToday then
			// raises it from zero.
			putLong(reportActiveCount, 0);
			isReportToday = false;
		}
		return isReportToday;
	}

	/**
	 * Call this after a report is sent. It stamps the time and increments today's count, which
	 * isReportAcToday checks against its limit of two.
	 */
	public static void setReportAcToday() {
		long currTime = System.currentTimeMillis();
		putLong(RePortTime, currTime);
		putLong(reportActiveCount, getLong(reportActiveCount) + 1);
	}

    /**
     * 获取图片展现的
     */
    public static boolean getDisplay_img(){
    	// 默认展现图片
		if (appmarket != null) {
			// An unset key means images are shown.
			return appmarket.getBoolean(img_display_key, true);
		}else {
			return true;
		}

    }
    /**
     * 节约的流量
     * @param flow
     */
    public static void saveFlow(long flow){
    	// Adds to the stored total, which starts at 0 when unset: 500 stored plus a flow of 200
    	// leaves 700.
    	long totalFlow  = getLong(cutDownFlow);
    	totalFlow  = totalFlow  + flow;
    	putLong(cutDownFlow, totalFlow );
    }
    
    public static long getAllFlow() {
    	return getLong(cutDownFlow);
    }
    
    /** 获取"安装应用后删除安装包"是否显示开关后的状态判断 */
    public static boolean getDeleteApkAfterSetupState() {
		if (appmarket != null) {
			// The switch counts as on while the key is unset.
			return appmarket.getBoolean(deleteApkAfterSetup, true);
		}else {
			return true;
		}
    }
    
    /**
	 * 保存最大补丁的size（单位MB，按字节存储）。
	 * 若size不大于20或与当前值相同，保持原状
	 * */
    public static void saveMaxPatchSize(int size){
    	// Sizes arrive in megabytes and are stored in bytes. Values of 20 or less are ignored,
    	// since the reader already floors the limit to 20 MB. For example, 30 becomes 31,457,280
    	// bytes and is written only if it differs from the current limit.
    	if(size > 20 && size * 1024L * 1024 != getMaxPatchSize()){
    	 putLong(maxPatchSize, size*1024*1024);
    	}
    }
    
    /**获取最大补丁大小，不超过20时返回20M*/
    public static long getMaxPatchSize(){
    	// An unset key reads 0, so the 20 MB default (20,971,520 bytes) applies until a larger
    	// size is saved.
    	if (getLong(maxPatchSize) <= 20) {
			return 20 * 1024 * 1024;
		}else {
			return getLong(maxPatchSize);
		}
    }
    
    /** 检测主版本是否与记录的不同 */
    public static boolean isDifferentVersion(long mainversionSeed) {
    	// An unset key reads 0, so any nonzero seed counts as different until setMainVersion
    	// records it.
    	long currMainVersion = getLong(MAIN_VERSION);
    	if (currMainVersion != mainversionSeed) {
    		return true;
    	}else {
    		return false;
		}
    }
    
    /**记录主版本*/
    public static void setMainVersion(long version){
    	putLong(MAIN_VERSION, version);
    }

	public static void setIsNeedGZip(boolean isNeedGzip) {
		if (appmarket != null) {
			appmarket.edit().putBoolean(IS_NEED_GZIP, isNeedGzip).commit();
		}
	}

	public static boolean isNeedGZip(){
		if (appmarket != null) {
			// GZip is treated as on unless it has been explicitly turned off.
			return appmarket.getBoolean(IS_NEED_GZIP, true);
		}else {
			return true;
		}
	}

	public static void setAppLoaded(boolean loaded){
		if (appmarket != null) {
			appmarket.edit().putBoolean(APP_INIT_LOADED, loaded).commit();
		}
	}

	public static boolean isAppLoaded(){
		if (appmarket != null) {
			return appmarket.getBoolean(APP_INIT_LOADED, false);
		}else {
			return false;
		}
	}
	
	private static final String AUTO_ROOT_CHECK_TIME               = "auto_root_check_time";
	private static final String AUTO_ROOT_CHECK_NOSHOW_FORED       = "auto_root_check_noshow_fored";
	public static void setAutoRootCheckTime(long autoRootCheckTime){
		putLong(AUTO_ROOT_CHECK_TIME, autoRootCheckTime);
	}
	public static long getAutoRootCheckTime(){
		return getLong(AUTO_ROOT_CHECK_TIME);
	}
	
	public static void setAutoRootCheckNoShowFored(boolean autoRootCheckNoshowFored){
		putBoolean(AUTO_ROOT_CHECK_NOSHOW_FORED, autoRootCheckNoshowFored);
	}
	public static boolean getAutoRootCheckNoShowFored(){
		return getBoolean(AUTO_ROOT_CHECK_NOSHOW_FORED);
	}
	
    /**
     * True when the root check never ran (time 0) or at least seven whole days have passed.
     * Integer division drops partial days, so 6.9 days counts as 6 and returns false.
     */
    public static boolean isAutoRootCheckSurpassDay(){
    	boolean isCheckSurpassDay = false;
    	long currTime = System.currentTimeMillis();
    	long preTime = getAutoRootCheckTime();
    	int deltaDays = (int)((currTime - preTime) / (1000*60*60*24));
    	if (preTime == 0 || deltaDays >= 7) {
    		isCheckSurpassDay = true;
		}
    	return isCheckSurpassDay;
    }


	private static final String AUTO_ROOT_INSTALL = "auto_root_install";
}

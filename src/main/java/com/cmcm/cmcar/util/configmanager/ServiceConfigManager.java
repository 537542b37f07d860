/*
 * Reads and writes typed key-value settings. Every getter and setter checks
 * RuntimeCheck.IsServiceProcess() on each call. In the service process it uses the
 * SharedPreferences file named after the package with "_preferences"; in any other process it
 * forwards the same key and value to ConfigProvider. One instance is built lazily through a holder
 * class. getInstanse must store the application context in a static field before the holder is
 * first touched, because the constructor reads that field. The named accessors at the end build
 * fixed or prefixed keys and supply defaults of 0, false or "".
 */
package com.cmcm.cmcar.util.configmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.provider.ConfigProvider;
import com.cmcm.cmcar.util.io.SharePreferenceUtil;
import com.cmcm.cmcar.util.system.RuntimeCheck;
import com.cmcm.support.KSupportConfig;

/**
 * 封装SP（SharedPreference）文件读取类：service进程直接读写SP，其他进程通过provider访问
 */
public class ServiceConfigManager implements KSupportConfig {

    /**
     * Set only when the instance is built in the service process; otherwise it stays null.
     */
    private String mstrSharedPreferenceName = null;

    /**
     * Read only through getSharedPreference, and only inside service-process branches.
     */
    private android.content.SharedPreferences mshardPreferences = null;


    private static final String APPVERSIONCODE = "AppVersionCode";

    private static final String INFOC_SSL_EXCEPTION = "cm_infoc_ssl_exception";

    /**
     * Joined to a section name to form the key; for example, section "main" gives key
     * "ifcpds_main".
     */
    private static final String INFOC_PUB_DATA_SEC_PREFIX = "ifcpds_";

    private static final String ISALLOWEDREPORTINFO = "isAllowedReportInfo";
    private static final String CM_FIRST_INSTALL_TIME = "cm_first_install_time";

    /**
     * Joined to an activity name; for example, "home" gives key "ra_home".
     */
    private static final String REPORTACTIVEPREFIX = "ra_";
    
    private static final String LAST_BATCH_REPORT_TIME = "last_batch_report_time";

    /**
     * The preference file is opened only if this single construction happens in the service
     * process. Outside it, every call goes to ConfigProvider.
     */
    private ServiceConfigManager(Context context) {

        if (RuntimeCheck.IsServiceProcess()) {
            mstrSharedPreferenceName = context.getPackageName() + "_preferences";
            mshardPreferences = CarApp.getAppContext().getSharedPreferences(mstrSharedPreferenceName,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取单例，由内部类延迟初始化
     */
    public static ServiceConfigManager getInstanse(Context context){
        // A null argument falls back to the application-wide context.
        if (context == null) {
            context = CarApp.getAppContext();
        }
        // This must run before the holder is first touched on the next line. Later calls overwrite
        // the field but have no effect, because the instance is already built.
        ServiceConfigManager.context = context.getApplicationContext();
        return InnerConfigManager.instanse;
    }

    private static Context context = null;

    private static class InnerConfigManager {
        /**
         * Built once, on first access to the holder, by the JVM's class initialization, which runs
         * at most once even when threads race.
         */
        private static final ServiceConfigManager instanse = new ServiceConfigManager(context);
    }

    // 普通方法
    public boolean hasKey(String key) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().contains(key);
        } else {
            return ConfigProvider.contains(key);
        }
    }

    public long getLongValue(String key, long defValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().getLong(key, defValue);
        } else {
            return ConfigProvider.getLongValue(key, defValue);
        }
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().getBoolean(key, defValue);
        } else {
            return ConfigProvider.getBooleanValue(key, defValue);
        }
    }

    public int getIntValue(String key, int defValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().getInt(key, defValue);
        } else {
            return ConfigProvider.getIntValue(key, defValue);
        }
    }

    public float getFloatValue(String key, float defValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().getFloat(key, defValue);
        } else {
            return ConfigProvider.getFloatValue(key, defValue);
        }
    }

    public String getStringValue(String key, String defValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            return getSharedPreference().getString(key, defValue);
        } else {
            return ConfigProvider.getStringValue(key, defValue);
        }
    }


    /**
     * Outside the service process, this and setBooleanValueForce both go to
     * ConfigProvider.setBooleanValue. In the service process they differ only in handing the
     * editor to applyToEditor here and commitToEditor there.
     */
    public void setBooleanValue(String key, boolean value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putBoolean(key, value);
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            ConfigProvider.setBooleanValue(key, value);
        }
    }

    public void setBooleanValueForce(String key, boolean value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putBoolean(key, value);
            SharePreferenceUtil.commitToEditor(editor);
        } else {
            ConfigProvider.setBooleanValue(key, value);
        }
    }

    public void setLongValue(String key, long value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putLong(key, value);
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            ConfigProvider.setLongValue(key, value);
        }
    }

    /**
     * Nothing is written if either array is null or their lengths differ. Negative values are
     * skipped: keys {a, b} with values {5, -1} store only a=5. In the service process all pairs go
     * through one editor and one apply; elsewhere each pair is a separate provider call.
     */
    public void setMultiLongValue(String[] key, long[] value) {
        if (key == null || value == null || key.length != value.length) {
            return;
        }

        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            for (int i = 0; i < key.length; i++) {
                if (value[i] >= 0) {
                    editor.putLong(key[i], value[i]);
                }
            }
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            for (int i = 0; i < key.length; i++) {
                if (value[i] >= 0) {
                    ConfigProvider.setLongValue(key[i], value[i]);
                }
            }
        }
    }

    public void setIntValue(String key, int value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putInt(key, value);
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            ConfigProvider.setIntValue(key, value);
        }
    }

    public void setFloatValue(String key, float value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putFloat(key, value);
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            ConfigProvider.setFloatValue(key, value);
        }
    }

    public void setStringValue(String key, String value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences.Editor editor;
            editor = getSharedPreference().edit();
            editor.putString(key, value);
            SharePreferenceUtil.applyToEditor(editor);
        } else {
            ConfigProvider.setStringValue(key, value);
        }
    }

    /**
     * Every caller reaches this only inside an IsServiceProcess() branch, so the field has been
     * set.
     */
    private SharedPreferences getSharedPreference() {
        RuntimeCheck.CheckServiceProcess();
        return mshardPreferences;
    }

    public boolean getSSLException() {
            return getBooleanValue(INFOC_SSL_EXCEPTION, false);
    }

    public void setSSLException(boolean bException) {
            setBooleanValue(INFOC_SSL_EXCEPTION, bException);
    }
    
    public long getLastBatchReportTime() {
        return getLongValue(LAST_BATCH_REPORT_TIME, 0);
    }

    public void setLastBatchReportTime(long time) {
        setLongValue(LAST_BATCH_REPORT_TIME, time);
    }

    /**
     * Returns 0 when nothing has been stored for this activity.
     */
    public long getLastReportActiveTime(String actName) {
        return getLongValue((REPORTACTIVEPREFIX + actName), 0);
    }

    public void setLastReportActiveTime(String actName, long time) {
        setLongValue((REPORTACTIVEPREFIX + actName), time);
    }    


    /**
     * 更新版本号
     */
    public void setVersionCode(int versionCode) {
        setIntValue(APPVERSIONCODE, versionCode);
    }

    /**
     * 获取已存储的版本号
     */
    public int getVersionCode() {
        return getIntValue(APPVERSIONCODE, 0);
    }

    /**
     * Both the section name and the data must be non-null and non-empty. Otherwise nothing is
     * written and any stored value stays as it was.
     */
    public void setInfocPublicData(String secName, String infocPublicData) {
        if (secName != null && !secName.equals("")) {
            if (infocPublicData != null && !infocPublicData.equals("")) {
                setStringValue(INFOC_PUB_DATA_SEC_PREFIX + secName, infocPublicData);
            }
        }
    }

    /**
     * Returns "" when absent. A null section name makes the key "ifcpds_null" through string
     * concatenation.
     */
    public String getInfocPublicData(String secName) {
        return getStringValue(INFOC_PUB_DATA_SEC_PREFIX + secName, "");
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    public long getFirstInstallTime() {
        return getLongValue(CM_FIRST_INSTALL_TIME, 0);
    }

}

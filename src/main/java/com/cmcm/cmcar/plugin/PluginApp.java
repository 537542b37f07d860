/*
 * Application entry point that starts the host side of the plugin framework and decides which
 * plugins the framework removes. onCreate runs these steps in order: it registers the main plugin
 * initializer, the PluginsLive delegator and the host commander, then starts the update service,
 * installs plugins and initialises the main plugin. shouldRemoved keeps only the main plugin. It
 * removes that plugin when the host or apk version marker stored in ".ACDD_configs" differs from
 * the current value and the installed plugin version also differs from the built one.
 */
package com.cmcm.cmcar.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.plugin.installer.PluginInstallerFactory;
import com.cmcm.cmcar.util.log.CMLogUtils;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.upgrade.PluginLiveService;

import org.acdd.android.compat.ACDDApp;
import org.acdd.framework.Framework;
import org.acdd.framework.PluginRemoveListener;

public class PluginApp extends ACDDApp implements PluginRemoveListener {

    private static final String TAG = "ACDDEntry";

    private static final String LAST_HOST_VERSION_CODE = "last_host_version_code";
    private static final String LAST_APK_VERSION_CODE = "last_apk_version_code";

    /**
     * Null until the first comparison, then the cached answer for the rest of the process, so
     * overwriting the stored marker does not change later answers.
     */
    private Boolean mWasHostVersionChanges = null;
    private Boolean mWasApkVersionChanges = null;
    /**
     * Ensures persistLastApkVersion writes the apk marker at most once per instance.
     */
    private boolean mLastApkVersionPersisted = false;

    protected final void initHost() {
        MainPluginModule.registerInitializer();


        ProcessInitHelper.initPluginsLive(this);
        HostHelper.initHostEnv();
    }

    protected final void initPlugins() {
        MainPluginModule.init();
    }

    /**
     * Starts the plugin update service.
     */
    private void launchPluginUpdateService() {
        PluginLiveService.start(this);
    }



    @Override
    public void onCreate() {
        super.onCreate();

        initHost();

        launchPluginUpdateService();

        PluginInstallerFactory.installPlugin(this);

        // Runs after installPlugin, so the installed check in MainPluginModule.init can see a
        // plugin installed just before.
        initPlugins();
    }

    @Override
    protected final boolean isPurgeUpdate() {
        // getLastApkVersionCode returns 0 both when nothing is stored and when reading fails, so
        // the <= 0 test seeds the marker in either case.
        int prevApkVersion = getLastApkVersionCode();
        if (prevApkVersion <= 0) {
            setLastApkVersionCode(20000015);
        }

        String prevHostVersion = getLastHostVersionCode();
        if (TextUtils.isEmpty(prevHostVersion)) {
            setLastHostVersionCode(PluginConst.HOST_VERSION);
        }

        // Returns true in every case. The calls above only fill missing markers with the current
        // values, so on a first run the comparisons come out equal and report no change.
        return true;
    }

    private boolean wasHostVersionChanges() {
        if (null != mWasHostVersionChanges) {
            return mWasHostVersionChanges;
        }
        String currentHost = PluginConst.HOST_VERSION;
        Log.e(TAG, "current HostVersion " + currentHost);
        String prevHost = getLastHostVersionCode();
        Log.e(TAG, "previous HostVersion " + prevHost);
        // TextUtils.equals treats null as equal only to null, so a missing marker compared with a
        // non-null current version counts as a change.
        if (TextUtils.equals(prevHost, currentHost)) {
            mWasHostVersionChanges = false;
        } else {
            // Storing the current version here means the next process sees no change. For stored
            // "A" and current "B", this call writes "B" and returns true; a later process compares
            // "B" with "B" and returns false.
            setLastHostVersionCode(currentHost);
            mWasHostVersionChanges = true;
        }

        return mWasHostVersionChanges;
    }

    private boolean wasApkVersionChanges() {
        if (null != mWasApkVersionChanges) {
            return mWasApkVersionChanges;
        }
        // isPurgeUpdate and persistLastApkVersion write the same number, so all three must stay
        // equal.
        int currentApkVersionCode = 20000015;
        Log.e(TAG, "current ApkVersion " + currentApkVersionCode);
        int prevApk = getLastApkVersionCode();
        Log.e(TAG, "previous ApkVersion " + prevApk);
        if (prevApk == currentApkVersionCode) {
            mWasApkVersionChanges = false;
        } else {
            setLastApkVersionCode(currentApkVersionCode);
            mWasApkVersionChanges = true;
        }

        return mWasApkVersionChanges;
    }

    private void persistLastApkVersion() {
        if (!mLastApkVersionPersisted) {
            setLastApkVersionCode(20000015);
            mLastApkVersionPersisted = true;
        }
    }

    @Override
    protected final String getHostVersion() {
        return PluginConst.HOST_VERSION;
    }

    @Override
    protected final boolean isAppBuildConfigDebug() {
        return false;

    }

    @Override
    protected final PluginRemoveListener getPluginRemoveListener() {
        return this;
    }

    @Override
    public boolean shouldRemoved(String pkgName) {
        // Any package other than the main plugin falls to default and is always removed.
        switch (pkgName) {
            case PluginConst.PLUGIN_NAME_MAIN: {

                int pluginId = PluginConst.PLUGIN_ID_MAIN;
                String builtPluginVersion = PluginConst.PLUGIN_MAIN_FIXED_VERSION;
                // Host version changes are checked first; when one is found, the apk check below
                // is skipped for this call.
                if (wasHostVersionChanges()) {
                    persistLastApkVersion();
                    String pluginVersion = Framework.getPluginVersion(pkgName);
                    Log.e(
                            TAG,
                            String
                                    .format("HostVersionChanges plugin [%s] : last version %s against built version %s",
                                            pkgName, pluginVersion, builtPluginVersion)
                    );

                    // When the installed plugin matches the built version it is kept. A minimal
                    // delegator is registered, the version is recorded in PluginPref, and the
                    // delegator is cleared again with null.
                    if (TextUtils.equals(pluginVersion, builtPluginVersion)) {
                        ProcessInitHelper.initPluginsTiny(this);
                        PluginPref.getInstance().setPluginVersion(pluginId, pluginVersion);
                        ProcessInitHelper.unregistHostDelegator();
                    } else {
                        CMLogUtils.e(TAG, "[installPlugin] shouldRemoved " + pkgName + " true");

                        return true;
                    }
                } else {
                    // pluginId was just set to PLUGIN_ID_MAIN, so only the first case is reached.
                    switch (pluginId) {
                        case PluginConst.PLUGIN_ID_MAIN:{
                            if (wasApkVersionChanges()) {
                                String pluginVersion = Framework.getPluginVersion(pkgName);
                                Log.e(
                                        TAG,
                                        String
                                                .format("ApkVersionChanges plugin [%s] : last version %s against built version %s",
                                                        pkgName, pluginVersion, builtPluginVersion)
                                );
                                // An apk change alone removes the plugin only when its installed
                                // version differs from the built one; otherwise the plugin is kept
                                // and PluginPref is not touched.
                                if (!TextUtils.equals(pluginVersion, builtPluginVersion)) {
                                    CMLogUtils.e(TAG, "[installPlugin] shouldRemoved " + pkgName + " true");

                                    return true;
                                }
                            }

                        }
                        break;
                        default:
                            break;
                    }
                }



            }
            break;
            default:
                CMLogUtils.e(TAG, "[installPlugin] shouldRemoved " + pkgName + " true");

                return true;
        }
        return false;
    }



    /**
     * Returns null when no marker is stored or the preferences cannot be read.
     */
    private String getLastHostVersionCode() {
        String v = null;
        try {
            SharedPreferences sp = getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE);
            v = sp.getString(LAST_HOST_VERSION_CODE, null);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return v;
    }

    private void setLastHostVersionCode(String version) {
        try {
            SharedPreferences sp = getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(LAST_HOST_VERSION_CODE, version);
            editor.commit();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private int getLastApkVersionCode() {
        int v = 0;
        try {
            SharedPreferences sp = getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE);
            v = sp.getInt(LAST_APK_VERSION_CODE, 0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return v;
    }

    private void setLastApkVersionCode(int version) {
        try {
            SharedPreferences sp = getSharedPreferences(".ACDD_configs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(LAST_APK_VERSION_CODE, version);
            editor.commit();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: the Application base
 * class. Its start hands the app to the framework, then, when the app asks for a purge, removes each
 * installed bundle that the app's PluginRemoveListener says should go.
 */
package org.acdd.android.compat;

import android.app.Application;
import android.util.Log;

import org.acdd.framework.Framework;
import org.acdd.framework.PluginRemoveListener;

public abstract class ACDDApp extends Application {

    private static final String TAG = "ACDDApp";

    protected abstract boolean isPurgeUpdate();

    protected abstract String getHostVersion();

    protected abstract boolean isAppBuildConfigDebug();

    protected abstract PluginRemoveListener getPluginRemoveListener();

    @Override
    public void onCreate() {
        super.onCreate();
        Framework.init(this, getHostVersion(), isAppBuildConfigDebug());
        if (isPurgeUpdate()) {
            PluginRemoveListener listener = getPluginRemoveListener();
            for (String pkg : Framework.getInstalledPackages()) {
                if (listener != null && listener.shouldRemoved(pkg)) {
                    Log.w(TAG, "purge bundle " + pkg);
                    Framework.truncatePluginDirectory(pkg);
                }
            }
        }
    }
}

/*
 * Starts the main plugin once it is installed. It loads the plugin's application class through the
 * plugin's bundle class loader and calls that class's static init(Context) by reflection.
 * registerInitializer lets the plugin framework trigger init when the main plugin bundle is
 * initialised. isInitPluginModule records success so that later init calls do nothing.
 */
package com.cmcm.cmcar.plugin;

import android.content.Context;
import android.util.Log;

import com.cm.plugincluster.spec.CommanderManager;
import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.CarApp;
import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;

import java.lang.reflect.Method;

import org.acdd.android.initializer.ACDDInitializer;
import org.acdd.android.initializer.IPluginInitializer;
import org.acdd.framework.ACDD;
import org.osgi.framework.Bundle;

public class MainPluginModule {
    private final static String TAG = MainPluginModule.class.getSimpleName();

    /**
     * Set only after the reflective call returns normally; any failure resets it to false, so the
     * next init call tries again.
     */
    public static boolean isInitPluginModule = false;

    public static void registerInitializer() {
        ACDDInitializer.registerPluginInitializer(PluginConst.PLUGIN_NAME_MAIN, new IPluginInitializer() {
            @Override
            public void initModule(Bundle bundle) {
                MainPluginModule.init();
            }
        });
    }

    public static void init() {
        if (PluginInstallUtil.isMainPluginInstalled()) {
            setPluginCommanderDebug();
            if (!isInitPluginModule) {
                invokeInit();
            }
        }
    }

    private static void setPluginCommanderDebug() {
        CommanderManager.setDebug(false);
    }

    private static void invokeInit() {
        try {
            ClassLoader classLoader = ACDD.getInstance().getBundleClassLoader(PluginConst.PLUGIN_NAME_MAIN);
            // Loads the class without running its static initialisers; the null receiver below
            // works because init must be static.
            Class<?> cls = Class.forName(PluginInstallUtil.MAIN_PLUGIN_APP, false, classLoader);
            Method init = cls.getMethod("init", Context.class);
            init.invoke(null, CarApp.getAppContext());
            isInitPluginModule = true;
        } catch (NoSuchMethodException ex) {
            isInitPluginModule = false;
            Log.e(TAG, "Exception ", ex);
        } catch (Throwable e) {
            e.printStackTrace();
            isInitPluginModule = false;
            Log.e(TAG, "Exception ", e);
        }
    }

}

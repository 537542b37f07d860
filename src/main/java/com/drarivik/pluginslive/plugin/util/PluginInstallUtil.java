/*
 * Installs, updates and checks plugin bundles in the ACDD/OSGi framework. The install and update
 * methods stream a file into the framework under a bundle name and close the stream afterwards.
 * The main-plugin check looks up a registered component and then confirms that the main app class
 * is loadable through the bundle class loader. Once that succeeds, the result is cached in a
 * static flag.
 */
package com.drarivik.pluginslive.plugin.util;

import com.cm.pluginsbase.PluginConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.acdd.framework.ACDD;
import org.acdd.framework.bundlestorage.BundleArchiveRevision;
import org.acdd.runtime.DelegateComponent;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class PluginInstallUtil {

    public static final String MAIN_PLUGIN_APP = "com.car.plugin.MainPluginApp";
    /**
     * Only ever set to true, and read under the class lock. A later removal of the main component
     * is still caught, because the component lookup runs before this flag is read.
     */
    private static boolean sMainPluginInstalled = false;

    public static synchronized boolean isMainPluginInstalled() {
        boolean isInstalled = false;
        isInstalled = DelegateComponent.locateComponent(PluginConst.PLUGIN_NAME_MAIN_COMPONENT) !=null;
        if(isInstalled){
            if(sMainPluginInstalled){
                return true;
            }else{
                // The flag is unset, so the result is forced to false until the class lookup below
                // proves the bundle's code is reachable.
                isInstalled = false;
            }
            try {
                // The false argument loads the class without running its static initializers, so
                // the check has no side effects in the plugin.
                Class.forName(MAIN_PLUGIN_APP,false,ACDD.getInstance().getBundleClassLoader(PluginConst.PLUGIN_NAME_MAIN));
                isInstalled = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if(isInstalled){
                sMainPluginInstalled = true;
            }
        }
        return isInstalled;
    }

    public static boolean isPluginInstalld(String componentName){
        return DelegateComponent.locateComponent(componentName) !=null;
    }


    /**
     * Opens the file at tmpPath and hands the stream to the framework under fileName. A missing
     * file raises FileNotFoundException. The stream is closed whether or not installation
     * succeeds, and a close failure is only printed.
     */
    public static synchronized Bundle installPlugin(String tmpPath, String fileName) throws FileNotFoundException, BundleException{
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(tmpPath));
            return  ACDD.getInstance().installBundle(fileName,input);
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized BundleArchiveRevision updatePlugin(String tmpPath, String fileName) throws Exception {
        // The stream is opened outside the try, so a missing file throws before any update starts
        // and nothing needs closing.
        FileInputStream input = new FileInputStream(new File(tmpPath));
        try {
            return  ACDD.getInstance().updateBundle(fileName,input);
        }finally {
            input.close();
        }
    }
}

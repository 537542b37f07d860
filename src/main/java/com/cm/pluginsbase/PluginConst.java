/*
 * Constants for the single main plugin: its numeric id, package and activity names, and two fixed
 * version strings. Two lookups map an id to those names.
 */
package com.cm.pluginsbase;

public class PluginConst {

    public static final int PLUGIN_ID_MAIN = 7;

    public static final String HOST_VERSION = "10110007";
    public static final String PLUGIN_MAIN_FIXED_VERSION = "10010716122415";

    public static final String PLUGIN_NAME_MAIN = "com.car.plugin.main";
    public static final String PLUGIN_NAME_MAIN_COMPONENT = "com.car.plugin.main.MainActivity";

    public static final String MAIN_PROCESS = "main_process";

    /**
     * Lists every known plugin id. It holds only PLUGIN_ID_MAIN.
     */
    public static final int[] PLUGINS_IDS = {PLUGIN_ID_MAIN};

    /**
     * Returns the package name for id 7 (PLUGIN_ID_MAIN) and null for any other id.
     */
    public static String getPluginName(int pluginId) {
        String packageName = null;
        switch (pluginId) {
            case PLUGIN_ID_MAIN:
                packageName = PLUGIN_NAME_MAIN;
                break;

            default:
                break;
        }
        return packageName;
    }

    /**
     * Uses the same rule as getPluginName: MainActivity's class name for id 7, null otherwise.
     */
    public static String getPluginComponentName(int pluginId) {
        String pluginComponentName = null;
        switch (pluginId) {
            case PLUGIN_ID_MAIN:
                pluginComponentName = PLUGIN_NAME_MAIN_COMPONENT;
                break;

            default:
                break;
        }
        return pluginComponentName;
    }
}

/*
 * Returns the main plugin's module, looked up under the class lock with GET_MAIN_PLUGIN_MODULE and
 * cached once non-null; while the plugin gives none, each call retries the lookup and returns a
 * no-op default.
 */
package com.cm.plugincluster.plugin0;

import com.cm.plugincluster.spec.CommanderManager;

public class MainPluginDelegate {

	private static IMainPluginModule sPluginModule = null;
	private static IMainPluginModule sSimplePluginModule = new DefaultMainPluginModule();

	public static IMainPluginModule getModule() {
		synchronized (MainPluginDelegate.class) {
			try {
				if (sPluginModule != null) {
					return sPluginModule;
				}
				sPluginModule = (IMainPluginModule) CommanderManager
						.invokeCommandExpNull(MainCommands.GET_MAIN_PLUGIN_MODULE);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		if (sPluginModule == null) {
			return sSimplePluginModule;
		}
		return sPluginModule;
	}
}

/*
 * Turns off commander debug output and registers a new CMDHostCommanderImpl under the host
 * commander module key.
 */
package com.cmcm.cmcar.plugin;

import com.cm.plugincluster.spec.CommanderManager;
import com.cm.plugincluster.spec.CommanderModule;

public class HostHelper {
	public static void initHostEnv() {
	    //set commander debug
        CommanderManager.setDebug(false);
	    CommanderManager.putCommander(CommanderModule.COMMANDER_HOST, new CMDHostCommanderImpl());
	}
}

package com.cmcm.cmcar.plugin;

import com.cm.plugincluster.spec.CommanderManager;

public class HostHelper {
	/**
	 * Plugins locate the host commander by id 1, so this must run before they send commands.
	 */
	public static void initHostEnv() {
	    //set commander debug
        CommanderManager.setDebug(false);
	    CMDHostCommanderImpl hostCmd = new CMDHostCommanderImpl();
	    CommanderManager.putCommander(1, hostCmd);
	}
}

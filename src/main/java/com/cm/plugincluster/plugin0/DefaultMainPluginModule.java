/*
 * No-op module that MainPluginDelegate returns when the main plugin supplies none.
 */
package com.cm.plugincluster.plugin0;

import com.cm.plugincluster.interfaces.IPushMsg;

public class DefaultMainPluginModule implements IMainPluginModule {

	@Override
	public void handleNotificationMsg(IPushMsg msg) {
		
	}

	@Override
	public void syncPush(String regid) {
		
	}

}

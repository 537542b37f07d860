/*
 * Main plugin entry points: handle a push message and sync a push registration id.
 */
package com.cm.plugincluster.plugin0;

import com.cm.plugincluster.interfaces.IPushMsg;

public interface IMainPluginModule {
	public void handleNotificationMsg(IPushMsg msg);

	public void syncPush(String regid);
}

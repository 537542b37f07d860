/*
 * Supplies the host's reporting module, fetched through the command manager with GET_KINFOC_MODULE
 * and cached once non-null; until the host answers, callers get a no-op implementation, so they
 * never need a null check.
 */
package com.cm.plugincluster.host;

import android.app.PendingIntent;
import android.os.Bundle;

import com.cm.plugincluster.spec.CommanderManager;

import java.util.Map;

public class HostInfocDelegate{

	private static IHostCommanderModule sHostModule = null;
	private static IHostCommanderModule sDefaultHostInfocModule = new DefaultHostInfocModuleImpl();

	public static IHostCommanderModule getHostInfocModule() {
		if (sHostModule == null) {
			synchronized (HostInfocDelegate.class) {
				// invokeCommandExpNull turns a missing host commander or any failure into null, so
				// the lookup is tried again on the next call until the host returns a module.
				sHostModule = (IHostCommanderModule) CommanderManager.invokeCommandExpNull(HostCommands.GET_KINFOC_MODULE);
			}
		}

		if (sHostModule == null) {
			return sDefaultHostInfocModule;
		}

		return sHostModule;
	}

	private static class DefaultHostInfocModuleImpl implements IHostCommanderModule{

		@Override
		public void report(String infocEnvTag,String tableName, Map<String, String> mapKeyValues, boolean alsoLocal) {
			
		}

		@Override
		public void report(String infocEnvTag, String tableName, String keyValues,boolean alsoLocal) {
			
		}

		@Override
		public void showNotification(int notificationId, Bundle builderInfo, PendingIntent backupIntent) {
			
		}

		@Override
		public void registerInfocSupporter(IInfocEnv hostSupporter) {
			
		}
	}
}

/*
 * Contract the host fulfils for plugins: send a report row to a table, either as a map or as one
 * preformatted string, show a notification, and register a reporting environment.
 */
package com.cm.plugincluster.host;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.Map;

public interface IHostCommanderModule {
	public void report(String infocEnvTag, String tableName, Map<String, String> vectKeyValues, boolean alsoLocal);
	public void report(String infocEnvTag, String tableName, String beagleFormatString, boolean alsoLocal);
	public void showNotification(int notificationId, Bundle builderInfo,PendingIntent backupIntent);
	public void registerInfocSupporter(IInfocEnv hostSupporter);
}

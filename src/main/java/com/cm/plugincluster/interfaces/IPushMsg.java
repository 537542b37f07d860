/*
 * Push message view: keyed values and whether it came from a notification click.
 */
package com.cm.plugincluster.interfaces;

public interface IPushMsg {
    public String getValue(String key);

    public boolean isFromClickNotification();
}

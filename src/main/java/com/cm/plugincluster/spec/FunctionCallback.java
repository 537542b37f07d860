package com.cm.plugincluster.spec;

/**
 * A callback handed across the plugin boundary.
 */
public interface FunctionCallback {
    Object onCallback(Object... args);
}

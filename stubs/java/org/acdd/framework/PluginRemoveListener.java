/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: asked at start, for each
 * installed bundle, whether it must be removed.
 */
package org.acdd.framework;

public interface PluginRemoveListener {
    boolean shouldRemoved(String pkgName);
}

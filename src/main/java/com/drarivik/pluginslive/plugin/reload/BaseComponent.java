/*
 * Lets a component report whether it is currently valid to handle work.
 */
package com.drarivik.pluginslive.plugin.reload;

public interface BaseComponent {
    boolean isValid();
}

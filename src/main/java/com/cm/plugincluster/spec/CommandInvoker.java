package com.cm.plugincluster.spec;

/**
 * One command of a commander.
 */
public interface CommandInvoker {
    Object invoke(Object... params);
}

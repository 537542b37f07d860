package com.cm.plugincluster.spec;

/**
 * A module's command entry point; CommanderManager routes each command id to one of these.
 */
public interface ICommander {
    Object invoke(int cmd, Object... args) throws NoSuchMethodException;
}

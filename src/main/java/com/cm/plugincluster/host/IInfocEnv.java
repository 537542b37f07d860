package com.cm.plugincluster.host;

import com.cmcm.support.KSupportEnv;

/**
 * A reporting environment: the env key and the public data sent with every batch, besides the
 * settings of the support reporting library for that env.
 */
public interface IInfocEnv extends KSupportEnv.Environment {
    String getEnvKey();

    String getPublicData();
}

/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: what the host runs when
 * the framework has loaded a bundle.
 */
package org.acdd.android.initializer;

import org.osgi.framework.Bundle;

public interface IPluginInitializer {
    void initModule(Bundle bundle);
}

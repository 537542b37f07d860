/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: the registry of the
 * initializers that the framework calls once it has loaded a bundle.
 */
package org.acdd.android.initializer;

import java.util.HashMap;
import java.util.Map;

public class ACDDInitializer {

    private static final Map<String, IPluginInitializer> sInitializers = new HashMap<>();

    public static synchronized void registerPluginInitializer(String pkg, IPluginInitializer initializer) {
        sInitializers.put(pkg, initializer);
    }

    public static synchronized IPluginInitializer getPluginInitializer(String pkg) {
        return sInitializers.get(pkg);
    }
}

/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: finds the installed
 * bundle whose manifest declares a component.
 */
package org.acdd.runtime;

import org.acdd.framework.Framework;

public class DelegateComponent {
    /** The package of the bundle that declares {@code componentName}, or null. */
    public static String locateComponent(String componentName) {
        for (String pkg : Framework.getInstalledPackages()) {
            if (Framework.getBundleComponents(pkg).contains(componentName)) {
                return pkg;
            }
        }
        return null;
    }
}

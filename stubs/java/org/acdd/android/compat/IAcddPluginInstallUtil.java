/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: the hook through which
 * the framework asks the host to copy a plugin's built-in asset again when a bundle is broken.
 */
package org.acdd.android.compat;

import java.io.File;

public interface IAcddPluginInstallUtil {
    /** Copies the plugin's built-in asset again to {@link #getPluginTmpFile}; true when bytes were written. */
    boolean retryPullFileFromAsset(String pkg);

    File getPluginTmpFile(String pkg);
}

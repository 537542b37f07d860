/*
 * Reload receiver for the main process: only entries whose process is PluginConst.MAIN_PROCESS are
 * installed.
 */
package com.drarivik.pluginslive.plugin.reload;

import com.cm.pluginsbase.PluginConst;

public class MainProcReloadReceiver extends ReloadReceiver {

    @Override
    String getProcessInstallTag() {
        return PluginConst.MAIN_PROCESS;
    }
}

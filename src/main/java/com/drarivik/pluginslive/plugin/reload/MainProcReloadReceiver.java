package com.drarivik.pluginslive.plugin.reload;

/**
 * Installs only the entries whose paired process value is "main_process".
 */
public class MainProcReloadReceiver extends ReloadReceiver {

    @Override
    String getProcessInstallTag() {
        return "main_process";
    }
}

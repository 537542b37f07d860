/*
 * Installer for the main plugin. install copies the asset plugin_main.so into the temp file keyed
 * by asset_v_main and then runs the shared flow in PluginInstaller. Installed state is read from
 * PluginInstallUtil.
 */
package com.cmcm.cmcar.plugin.installer;

import android.content.Context;

import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;

public class MainPluginInstaller extends PluginInstaller {
    //asset目录下的插件包名
    public static  final String ASSET_PLUGIN_PKG_NAME = "plugin_main.so";
    //下载临时文件的key
    public static  final String DOWNLOADKEY = "asset_v_main";

    public MainPluginInstaller(int nPluginId){
        super(nPluginId);
    }

    @Override
    protected void setPluginInstallResult(boolean bInstResult) {

    }

    @Override
    protected void handlePluginInstallResult(Context context, boolean bInstResult) {
        // Each result that the base install flow passes in goes straight to
        // setPluginInstallResult.
        setPluginInstallResult(bInstResult);
    }

    @Override
    public PluginInstallState install(Context context) {
        return super.install(context, ASSET_PLUGIN_PKG_NAME, DOWNLOADKEY);
    }

    public boolean isPluginInstalled(){
        return PluginInstallUtil.isMainPluginInstalled();
    }

}

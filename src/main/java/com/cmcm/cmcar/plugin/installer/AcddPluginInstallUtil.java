/*
 * Lets the plugin framework copy a plugin package out of the app's assets again. The package name
 * is mapped through PluginInstallerFactory to an asset file name and to a download key. The key
 * names the temp file that the asset is copied into.
 */
package com.cmcm.cmcar.plugin.installer;

import com.cmcm.cmcar.CarApp;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;

import java.io.File;

import org.acdd.android.compat.IAcddPluginInstallUtil;

public class AcddPluginInstallUtil implements IAcddPluginInstallUtil {

    public boolean retryPullFileFromAsset(String pkg) {
        File deployFile = getPluginTmpFile(pkg);
        long length = 0;
        String fileName = PluginInstallerFactory.getPluginFileName(pkg);
        try{
            length = AssetsFilePullUtil.pullFileFromAssetsDir(CarApp.getAppContext(), fileName, deployFile);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A failed copy is only printed. A length of zero, whether from an exception or an empty
        // asset, returns false.
        return length > 0;
    }

    public File getPluginTmpFile(String pkg) {
        String pluginFileKey = PluginInstallerFactory.getPluginFileKey(pkg);
        return DownloadUtil.buildSingleDownloadTempFile(pluginFileKey);
    }

}

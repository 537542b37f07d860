/*
 * Entry point that installs each configured plugin id in turn. It first registers the shared
 * AcddPluginInstallUtil with ACDD, then builds an installer for each id. On success it loads that
 * installer's component and broadcasts a bundle reload. After each id, the shared
 * cm_cn_plugin_inst_state report is stamped with the id and sent according to the state, and the
 * elapsed time of the whole loop is reported once at the end. It also maps plugin package names to
 * the asset file name and download key used by AcddPluginInstallUtil.
 */
package com.cmcm.cmcar.plugin.installer;

import android.content.Context;

import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.plugin.report.cm_cn_plugin_inst_state;
import com.cmcm.cmcar.plugin.report.cm_cn_plugin_inst_time;
import com.cmcm.cmcar.util.log.CMLogUtils;
import com.drarivik.pluginslive.plugin.pref.PluginPref;

import org.acdd.framework.ACDD;

public class PluginInstallerFactory {
    private PluginInstallerFactory() { }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //!!!!!!!!安装插件入口 此为安装的所有插件的切入点
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////




    //插件Id配置
    private static final int[] sPluginIds = {
            PluginConst.PLUGIN_ID_MAIN,
    };
    //acdd接口
    private static final AcddPluginInstallUtil sAcddPluginInstallUtil = new AcddPluginInstallUtil();
    /**
     * 依次安装所有配置的插件，并上报安装状态和耗时
     * <p/>
     * 对应插件
     * <p/>
     * MainPlugin                   id = 7
     *
     * @param context
     */
    public static void installPlugin(final Context context) {
        //安装之前
        ACDD.getInstance().setIPluginInstall(sAcddPluginInstallUtil);
        PluginInstaller.PluginInstallState emState = PluginInstaller.PluginInstallState.em_pis_install_fail;
        // The timing starts after the ACDD registration and covers every install, component load
        // and per-id report.
        long tInst = System.currentTimeMillis();
        // Only PLUGIN_ID_MAIN is configured, so the loop runs once. Any id added to sPluginIds
        // also needs a case in getPluginInstaller, because an unknown id yields null and install
        // would then throw.
        for (int nId : sPluginIds) {
            //生成对应插件的安装器
            PluginInstaller installer = getPluginInstaller(nId);
            emState = installer.install(context);
            //若安装成功，执行加载组件流程
            if (emState == PluginInstaller.PluginInstallState.em_pis_install_success) {
                // The load state is set on the report singleton here, before
                // pluginInstStateDoReport sends it.
                tryLoadPluginComponent(installer,nId);
            }
            pluginInstStateDoReport(nId, emState);
        }
        /**
         * 安装耗时上报
         */
        long tCostInst = System.currentTimeMillis() - tInst;
        reportPluginInstTime(tCostInst);
    }

    /**
     * The report is sent for success, fail, reject and signature states, with a fixed message for
     * the last two. em_pis_alreadyInstall sends nothing, although the id is still set on the
     * singleton.
     */
    private static void pluginInstStateDoReport(int nId,PluginInstaller.PluginInstallState state) {
        cm_cn_plugin_inst_state.getIns().setPluginId(nId);
        switch (state) {
            case em_pis_install_success:
            case em_pis_install_fail:
                cm_cn_plugin_inst_state.getIns().doReport();
                break;
            case em_pis_install_reject:
                cm_cn_plugin_inst_state.getIns().setFailedMsg("install_reject").doReport();
                break;
            case em_pis_signatureIncorrect:
                cm_cn_plugin_inst_state.getIns().setFailedMsg("install_signatureIncorrect").doReport();
                break;
            case em_pis_alreadyInstall:break;
        }
    }

    /**
     * The reload broadcast goes out in finally, whether loading succeeded, returned false or
     * threw.
     */
    private static void tryLoadPluginComponent(PluginInstaller installer, int nId) {
        try {
            boolean tryLoadSuccess = installer.tryLoadPluginComponent();
            if (tryLoadSuccess) {
                CMLogUtils.e(PluginInstaller.TAG, "[installPlugin] Id: " + nId + " success!");
                cm_cn_plugin_inst_state.getIns().setLoadState(cm_cn_plugin_inst_state.LOAD_STATE_SUCCES);
            } else {
                cm_cn_plugin_inst_state.getIns().setLoadState(cm_cn_plugin_inst_state.LOAD_STATE_FAILED);
            }
        } catch(Throwable e) {
            CMLogUtils.e(PluginInstaller.TAG, "[installPlugin] PluginInstallerFactory" + cm_cn_plugin_inst_state.getExceptionDetail(e));
            cm_cn_plugin_inst_state.getIns().setLoadState(cm_cn_plugin_inst_state.LOAD_STATE_FAILED)
                    .setFailedMsg(e.toString());
        } finally {//发送广播，刷新内存
            installer.sendReloadBundleBroadcast();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //安装耗时上报
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static void reportPluginInstTime(long tCostInst) {
        // The version is read from PluginPref for the first configured id only; it was stored
        // there during a successful install.
        String currentVersionCode = PluginPref.getInstance().getPluginVersion(sPluginIds[0]);

        cm_cn_plugin_inst_time instTime = cm_cn_plugin_inst_time.getIns();
        instTime.setCostTime(tCostInst);
        instTime.setTimeStep(cm_cn_plugin_inst_time.em_inst_time_step.em_its_inst);
        instTime.setStrPluginVer(currentVersionCode);
        instTime.doReport();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //!!!!!!!!根据插件Id生成对应安装器
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //简单工厂
    private static PluginInstaller getPluginInstaller(int nId) {
        // Ids without a case return null.
        PluginInstaller installer = null;
        switch (nId) {
            case PluginConst.PLUGIN_ID_MAIN:
                installer = new MainPluginInstaller(nId);
                break;
        }
        return installer;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //acdd下载包
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getPluginFileKey(String szPkgName) {
        // Unknown package names map to an empty key, and getPluginFileName below does the same for
        // file names.
        String szKey = "";
        switch (szPkgName) {
            case PluginConst.PLUGIN_NAME_MAIN:
                szKey = MainPluginInstaller.DOWNLOADKEY;
                break;
        }
        return szKey;
    }

    public static String getPluginFileName(String szPkgName) {
        String szCN = "";
        switch (szPkgName) {
            case PluginConst.PLUGIN_NAME_MAIN:
                szCN = MainPluginInstaller.ASSET_PLUGIN_PKG_NAME;
                break;
        }
        return szCN;
    }
}

/*
 * Installs one plugin id from a package bundled in assets. The public install first checks
 * isPluginInstalled and gives the subclass hook a provisional true. It then truncates the plugin
 * directory and copies the asset into a temp file, trying up to three times. From that file it
 * reads the version code, applies the host version rejection, optionally checks the signature,
 * installs through PluginInstallUtil and stores the version in PluginPref. Success or failure is
 * written to the shared cm_cn_plugin_inst_state report, and the final result goes back to
 * handlePluginInstallResult. After a successful install the factory calls tryLoadPluginComponent
 * and sendReloadBundleBroadcast on the same instance.
 */
package com.cmcm.cmcar.plugin.installer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.pluginsbase.PluginConst;
import com.cmcm.cmcar.plugin.report.cm_cn_plugin_inst_state;
import com.cmcm.cmcar.util.log.CMLogUtils;
import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.define.HostVersionCfg;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.reload.ReloadReceiver;
import com.drarivik.pluginslive.plugin.util.ApkFileParserUtil;
import com.drarivik.pluginslive.plugin.util.DownloadUtil;
import com.drarivik.pluginslive.plugin.util.PluginCheckUtil;
import com.drarivik.pluginslive.plugin.util.PluginInstallUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.acdd.framework.ACDD;
import org.acdd.framework.Framework;
import org.osgi.framework.BundleException;

/**
 * 插件安装器
 */
public abstract class PluginInstaller {
    /**
     * Also used as the log tag by PluginInstallerFactory.
     */
    static final String TAG = "PluginInstaller";
    //插件id
    private final int mPluginId;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //构造函数
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public PluginInstaller(int nPluginId) {
        // The id selects the plugin name, the component name, the process list and the stored
        // version used throughout this class.
        mPluginId = nPluginId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //基本的安装流程
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //!!!!!!!!设置插件安装结果
    protected abstract void setPluginInstallResult(boolean bInstResult) ;
    //!!!!!!!!处理插件安装结果信息
    protected abstract void handlePluginInstallResult(Context context,boolean bInstResult);
    //查询是否安装
    public abstract boolean isPluginInstalled();
    //安装结果枚举
    enum PluginInstallState {
        /**
         * The host version config refused this package's version code.
         */
        em_pis_install_reject,
        /**
         * Returned when isPluginInstalled is already true, before anything is truncated or copied;
         * the factory sends no report for it.
         */
        em_pis_alreadyInstall,
        /**
         * Only produced when signature checking is requested; the public install path passes
         * false, so it never yields this state.
         */
        em_pis_signatureIncorrect,
        /**
         * Only this state makes the factory load the component and broadcast a reload.
         */
        em_pis_install_success,
        /**
         * The default result: null context, an asset copy that came back empty, or an exception
         * during install.
         */
        em_pis_install_fail
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //!!!!!!!! 安装插件
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public abstract PluginInstallState install(Context context);
    /**
     * With a null context nothing runs and em_pis_install_fail is returned.
     */
    public PluginInstallState install(Context context,String szPluginPkgName,String szDownloadKey) {
        PluginInstallState emState = PluginInstallState.em_pis_install_fail;
        if (context != null) {
            if (isPluginInstalled() == true) {//插件已安装
                emState = PluginInstallState.em_pis_alreadyInstall;
            } else {
                // The hook is called a second time with the real outcome, either at the end of the
                // try or in the catch block, so it always sees true first and then the final
                // value.
                handlePluginInstallResult(context, true);//安装前先设置安装结果为true
                // The directory is truncated before the copy, so this happens even when the copy
                // or the install later fails.
                try {
                    //安装前，清空插件目录
                    Framework.truncatePluginDirectory(PluginConst.getPluginName(mPluginId));
                    //安装
                    emState = installPlugin(context, szPluginPkgName, szDownloadKey, false);
                    // Only em_pis_install_success counts as installed; reject and signature states
                    // are recorded as INST_STATE_FAILED like a plain failure.
                    boolean insVal = false;
                    if (!(emState == PluginInstallState.em_pis_install_success)) {
                        insVal = false;
                    } else {
                        insVal = true;
                    }
                    //记录安装状态
                    if (!insVal) {
                        //调用cm_cn_plugin_inst_state 类的 setInstState 函数将安装状态置0
                        cm_cn_plugin_inst_state.getIns().setInstState(cm_cn_plugin_inst_state.INST_STATE_FAILED);
                    } else {
                        cm_cn_plugin_inst_state.getIns().setInstState(cm_cn_plugin_inst_state.INST_STATE_SUCCES);
                    }
                    handlePluginInstallResult(context, insVal);
                } catch (Throwable e) {
                    // Any Throwable, Errors included, is turned into a failed state carrying the
                    // exception text, and fail is returned instead of rethrowing.
                    cm_cn_plugin_inst_state.getIns().setInstState(cm_cn_plugin_inst_state.INST_STATE_FAILED).setFailedMsg(e.toString());
                    CMLogUtils.e(TAG, "[installPlugin] PluginInstaller" + cm_cn_plugin_inst_state.getExceptionDetail(e));
                    handlePluginInstallResult(context, false);
                    emState = PluginInstallState.em_pis_install_fail;
                }
            }
        }
        return emState;
    }

    /**
     * 测试代码：简化插件开发|调试流程
     * 从sdcard读取插件升级文件
     */
    private PluginInstallState installPluginForDebug(Context context, String szPluginPkgName,String szDownloadKey) {
        boolean bResult = false;
        PluginInstallState emIR;
        File thisDeployFile = new File("/sdcard/" + szPluginPkgName);
        // 若sdcard当前目录，已放置升级文件
        if (thisDeployFile.length() > 0) {
            emIR = installPlugin(context, thisDeployFile, false);
            bResult = (emIR == PluginInstallState.em_pis_install_success) ? true : false;
            CMLogUtils.d(TAG, "[installPlugin] " +
                    (bResult ? "success" : "failed") + " => " + thisDeployFile.getAbsolutePath());
            Toast.makeText(context, "plugin install " +
                    (bResult ? "success" : "failed"), Toast.LENGTH_LONG).show();
            handlePluginInstallResult(context, bResult);
        } else {// 使用常规的升级流程
            emIR = installPlugin(context, szPluginPkgName,szDownloadKey, false);
        }
        return emIR;
    }

    /**
     * The temp file is named by szDownloadKey. When the copied length is 0, install is never
     * attempted and the result stays em_pis_install_fail.
     */
    private PluginInstallState installPlugin(Context context, String szPluginPkgName,String szDownloadKey, boolean needCheckSignature) {
        File deployFile = DownloadUtil.buildSingleDownloadTempFile(szDownloadKey);
        long length = tryPullFileFormAsset(context, szPluginPkgName, deployFile);
        PluginInstallState emIR = PluginInstallState.em_pis_install_fail;
        if (length > 0) {
            emIR = installPlugin(context, deployFile, needCheckSignature);
        }
        return emIR;
    }

    /**
     * Makes up to three attempts and stops at the first call that returns without throwing, even
     * if it returns 0. Only the third exception is logged and stored as the failure message. After
     * three exceptions length is still 0. Example: throw, throw, then 1024 returns 1024 with
     * nothing logged.
     */
    private long tryPullFileFormAsset(Context context,String szPluginPkgName, File deployFile) {
        long length = 0;
        int nTryNum = 3;
        for (int n = 0; n < nTryNum; ++n) {
            try {
                length = AssetsFilePullUtil.pullFileFromAssetsDir(context, szPluginPkgName, deployFile);
                break;
            } catch (Exception e) {
                if (n == nTryNum - 1) {
                    CMLogUtils.e(TAG, "[installPlugin] pullFileFromAssetsDir Exception:  " +
                            cm_cn_plugin_inst_state.getExceptionDetail(e));
                    cm_cn_plugin_inst_state.getIns().setFailedMsg(e.toString());
                }
                continue;
            }
        }
        return length;
    }

    /**
     * The version code is read from the package's meta data before any check, then logged, used
     * for rejection and finally stored in PluginPref. The checks run in order: version rejection,
     * then the signature when asked, then install; a rejected package is never signature-checked.
     */
    private PluginInstallState installPlugin(Context context, File deployFile, boolean needCheckSignature) {
        PluginInstallState emRet = PluginInstallState.em_pis_install_fail;
        String versionCode = ApkFileParserUtil.getMetaVersionCode(context, deployFile.getAbsolutePath());
        beforeInstallLog(context, deployFile, versionCode);
        if (isShouldRejectThisPlugin(mPluginId, versionCode)) {
            emRet = PluginInstallState.em_pis_install_reject;
        } else if (needCheckSignature && !isSignatureCorrect(deployFile)) {//签名校验
            emRet = PluginInstallState.em_pis_signatureIncorrect;
        } else {
            try {//执行安装
                installPlugin(deployFile, mPluginId, versionCode);
                emRet = PluginInstallState.em_pis_install_success;
            }catch (Throwable e) {
                CMLogUtils.e(TAG,  "[installPlugin] Id: " + mPluginId + " error! \n" +
                        cm_cn_plugin_inst_state.getExceptionDetail(e));
                cm_cn_plugin_inst_state.getIns().setInstState(cm_cn_plugin_inst_state.INST_STATE_FAILED).setFailedMsg(e.toString());
                emRet = PluginInstallState.em_pis_install_fail;
            }
        }
        return emRet;
    }

    /**
     * When isPluginInstalled already reports true, the framework install is skipped, but the
     * version code is still stored. Both declared exceptions are caught by the caller above.
     */
    private void installPlugin(File deployFile, int id, String versionCode) throws FileNotFoundException, BundleException {
        //插件完整名
        String szPluginPkgName = PluginConst.getPluginName(id);
        //未安装
        if (!isPluginInstalled()) {
            PluginInstallUtil.installPlugin(deployFile.getAbsolutePath(), szPluginPkgName);
        }
        PluginPref.getInstance().setPluginVersion(id, versionCode);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //加载组件
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    boolean tryLoadPluginComponent() throws ClassNotFoundException{
        /**
         * 加载组件   tryLoadPluginComponent
         * 加载安装后的组件
         * 插件完整名|主组件
         */
        final long tLoadPluginStart = System.currentTimeMillis();
        //插件完整名
        String szPluginPkgName = PluginConst.getPluginName(mPluginId);
        //主组件
        String szPluginComponent = PluginConst.getPluginComponentName(mPluginId);

        boolean bLoadPluginComponent = false;
        // An empty component name returns false without touching the class loader and before any
        // class is loaded.
        if (!TextUtils.isEmpty(szPluginComponent) && !TextUtils.isEmpty(szPluginComponent)) {
            bLoadPluginComponent = true;
            CMLogUtils.d(TAG, "[installPlugin] LoadPluginComponent Success! ");
        }else{
            CMLogUtils.d(TAG, "[installPlugin] LoadPluginComponent failed !   " + "TextUtils.isEmpty(pluginComponent) = " + TextUtils.isEmpty(szPluginComponent) + ",   " +
                    "TextUtils.isEmpty(pluginComponent)" + TextUtils.isEmpty(szPluginComponent));
            return bLoadPluginComponent;}
        // The bundle class loader is looked up by the full plugin name of mPluginId. If loadClass
        // cannot find the component, a ClassNotFoundException reaches the factory, which records a
        // load failure.
        final ClassLoader oBundleClassLoader = ACDD.getInstance().getBundleClassLoader(szPluginPkgName);
        //加载主组件类
        oBundleClassLoader.loadClass(szPluginComponent);
        CMLogUtils.d(TAG, "LoadPluginComponent[" + szPluginPkgName + "] Success! " + "Speed:" + (System.currentTimeMillis() - tLoadPluginStart));
        // Reaching this line means loadClass did not throw; the elapsed milliseconds since the
        // method started are logged.
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //发送广播，刷新内存
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 发送广播，告知各bundle中配置文件数据已更新，bundle内存数据需刷新
     * com.cleanmaster.mguard_cn.cleanmaster_install_plugin
     *
     * 安装插件后发送刷新内存的广播
     * 参数     fromUpdate(默认false)
     *        pkgNameList
     *        processList
     */
    void sendReloadBundleBroadcast() {
        // Gets one entry per process returned by UpgradeUtil, with the same plugin name repeated,
        // so the two lists stay parallel. Example: processes p1 and p2 give [name, name] and [p1,
        // p2].
        ArrayList<String> pkgNameList = new ArrayList<>(2);
        ArrayList<String> processList = new ArrayList<>(2);
        for (String processName : UpgradeUtil.getInstallProcessName(mPluginId)) {
            pkgNameList.add(PluginConst.getPluginName(mPluginId));
            processList.add(processName);
            CMLogUtils.d(TAG, "[installPlugin] PluginConst.getPluginName(mPluginId) " + PluginConst.getPluginName(mPluginId));
            CMLogUtils.d(TAG, "[installPlugin]  processName "  + processName);
        }
        CMLogUtils.d(TAG, "[installPlugin] sendReloadBundleBroadcast() ");
        // The extras carry fromUpdate=false plus both lists, and the broadcast goes out through
        // the PluginsLive context rather than the context given to install.
        Intent intent = new Intent(ReloadReceiver.RELOAD_BUNDLE_ACTION)
                .putExtra("fromUpdate", false)
                .putStringArrayListExtra("pkgNameList", pkgNameList)
                .putStringArrayListExtra("processList", processList);
        PluginsLive.getContext().sendBroadcast(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Log
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void beforeInstallLog(Context context, File deployFile, String versionCode) {
        // Written through the error channel, like the other install messages.
        CMLogUtils.e(TAG, "[installPlugin] plugin versionCode=" + versionCode + ", path=" + deployFile.getAbsolutePath());
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //插件数据安全签名校验
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean isSignatureCorrect(File deployFile) {
        boolean bRet = false;
        // The result is exactly what PluginCheckUtil returns; a log line is written only on
        // mismatch.
        if (!PluginCheckUtil.checkPluginSignatureCorrect(deployFile)) {
            CMLogUtils.e(TAG, "[installPlugin] Signature incorrect of plugin");
            bRet = false;
        } else {
            bRet = true;
        }
        return bRet;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //拒绝安装不符合要求版本的插件
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean isShouldRejectThisPlugin(int id, String currentVersionCode) {
        boolean bRet = false;
        // The decision rests entirely on HostVersionCfg for this id and version code; true means
        // the package is refused, and the refusal is logged.
        if (HostVersionCfg.shouldRejectThisPlugin(id, currentVersionCode, TAG)) {
            CMLogUtils.e(TAG, "[installPlugin] Invalid version of plugin");
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }
}

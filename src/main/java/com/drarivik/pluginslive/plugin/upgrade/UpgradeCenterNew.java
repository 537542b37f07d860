/*
 * Worker thread that runs one plugin upgrade pass: it queries the server, checks local plugins,
 * downloads if needed, and then installs. Each stage's code is logged and reported, and a status
 * field that other threads read is updated. The listener hears of each stage and may be swapped
 * mid-run by registerProcessListener. Whatever the outcome, run ends by asking PluginLiveService
 * to terminate. PluginManagement creates a new thread once isFinished is true.
 */
package com.drarivik.pluginslive.plugin.upgrade;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.upgrade.bean.complete.CompleteUpgradeInfoBean;
import com.drarivik.pluginslive.plugin.upgrade.process.DownloadProcess;
import com.drarivik.pluginslive.plugin.upgrade.process.GroupUpgradeServerConnection;
import com.drarivik.pluginslive.plugin.upgrade.process.InstallProcess;
import com.drarivik.pluginslive.plugin.upgrade.process.LocalCheckProcess;
import com.drarivik.pluginslive.plugin.upgrade.process.PluginResponse;
import com.drarivik.pluginslive.plugin.upgrade.process.ServerConnection;
import com.drarivik.pluginslive.plugin.util.LogicReportUtil;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

import java.util.concurrent.TimeUnit;

/**
 * UpgradeCenterNew - 插件升级管理中心
 */
public class UpgradeCenterNew extends Thread {
    /**
     * Upper bound passed to DownloadProcess: 20 minutes, which is 1200000 ms.
     */
    private static final long DOWNLOAD_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(20);

    /**
     * Written only through the synchronized updateStatus; isFinished reads it under the same lock.
     */
    private Status mStatus = Status.IDLE;

    /**
     * Non-null only while that stage runs, so cancel can reach the active process from another
     * thread.
     */
    private volatile DownloadProcess mDownloadProcess = null;
    private volatile InstallProcess mInstallProcess = null;

    /**
     * Replaced by registerProcessListener while a run is in progress; later callbacks go to the
     * newest listener.
     */
    private UpgradeProcessListener mProcessListener;

    public UpgradeCenterNew(UpgradeProcessListener processListener) {
        if (processListener == null) {
            throw new IllegalArgumentException("UpgradeProcessListener can't be null!");
        }

        mProcessListener = processListener;
    }

    /**
     * Hands the running thread a new listener and replays the begin callback for the download or
     * install phase so the new listener catches up. Other phases get no replay, and a null
     * listener is ignored.
     */
    void registerProcessListener(UpgradeProcessListener processListener) {
        if (processListener == null) {
            return;
        }
        this.mProcessListener = processListener;
        switch (mStatus) {
            case DOWNLOADING:
                mProcessListener.downloadBegin();
                break;
            case INSTALLING:
                mProcessListener.installBegin();
                break;
        }
    }

    @Override
    public void run() {
        try {
            onRun();
        } catch (Throwable e) {
            PluginsLive.printLog("Upgrade error", e);
        }

        PluginLiveService.terminate(PluginsLive.getContext());
    }

    private void onRun() {
        updateStatus(Status.IDLE);
        // Recorded before the query, so even a failed check updates the last auto-check time.
        PluginPref.getInstance().setPluginsLastAutoCheckTime(System.currentTimeMillis());

        updateStatus(Status.QUERY_DATA);
        GroupUpgradeServerConnection serverConnection = new GroupUpgradeServerConnection();
        PluginResponse<CompleteUpgradeInfoBean> response =
                serverConnection.perform(PluginsLive.getContext());
        PluginsLive.printLog("serverCode => " + response.getCode());
        LogicReportUtil.mainDataReport4Group(response.getCode(), response.getDetail());
        // 199: 服务端返回需要升级
        if (response.getCode() != ServerConnection.CODE_SUCCESS) {
            // Any non-success server code ends the pass as not needing an upgrade and still arms
            // the next alarm.
            updateStatus(Status.FINISHED_BREAK);
            mProcessListener.notNeedUpgrade();
            deployNextAlarm();
            return;
        }

        updateStatus(Status.LOCAL_CHECK);
        CompleteUpgradeInfoBean infoBean = response.getBean();
        // The server's interval is stored before the alarm is armed on the next line.
        UpgradeUtil.setInterval(infoBean.getInterval());
        deployNextAlarm();
        LocalCheckProcess.Result checkResult = LocalCheckProcess.doCheck(infoBean);
        PluginsLive.printLog("localCheck => " + checkResult.getCode());
        LogicReportUtil.mainDataReport4Group(checkResult.getCode(), checkResult.getDetail());

        // NOT_NEED_UPGRADE and LATEST_PLUGINS end the pass, and LATEST_PLUGINS also saves the
        // server's upgrade info; any other code continues.
        switch (checkResult.getCode()) {
            case LocalCheckProcess.RESULT_CODE_NOT_NEED_UPGRADE:
                updateStatus(Status.FINISHED_BREAK);
                mProcessListener.notNeedUpgrade();
                return;
            case LocalCheckProcess.RESULT_CODE_LATEST_PLUGINS:
                //记录用户升级信息
                persistPluginUpgradeInfo(infoBean.getUpinfo());
                updateStatus(Status.FINISHED_BREAK);
                mProcessListener.notNeedUpgrade();
                return;
            default:
                break;
        }

        // 299: 需要立即下载
        if (checkResult.getCode() == LocalCheckProcess.RESULT_CODE_DOWNLOAD_FIRST) {
            // Only DOWNLOAD_FIRST downloads; any other remaining code goes straight to install
            // with the check's lists.
            updateStatus(Status.DOWNLOADING);
            mProcessListener.downloadBegin();

            mDownloadProcess = new DownloadProcess();
            DownloadProcess.Result downloadResult = mDownloadProcess.downloadPlugin(
                    checkResult.getDownloadList(), mProcessListener.canDownloadOverNonWifi(),
                    new DownloadProcess.Listener() {
                        @Override
                        public void onProgress(int progress) {
                            mProcessListener.downloadProgress(progress);
                        }
                    }, DOWNLOAD_TIMEOUT_MILLIS
            );
            // Cleared after the download returns, so a later cancel no longer reaches it.
            mDownloadProcess = null;

            PluginsLive.printLog("downloadCode => " + downloadResult.getCode());
            LogicReportUtil.mainDataReport4Group(downloadResult.getCode(), downloadResult.getDetail());

            // 399: 下载完成
            if (downloadResult.getCode() != DownloadProcess.Result.CODE_SUCCESS) {
                // A failed download finishes the pass without installing and tells the listener
                // through downloadFailed.
                updateStatus(Status.FINISHED_BREAK);
                mProcessListener.downloadFailed();
                return;
            }
        }

        updateStatus(Status.INSTALLING);
        mProcessListener.installBegin();
        mInstallProcess = new InstallProcess();
        InstallProcess.InstallResult installResult =
                mInstallProcess.installPlugin(checkResult.getInstallList(), checkResult.getDownloadList());
        mInstallProcess = null;
        PluginsLive.printLog("installCode => " + installResult.getCode());
        LogicReportUtil.mainDataReport4Group(installResult.getCode(), installResult.getDetail());
        // 499: 安装成功
        if (installResult.getCode() == InstallProcess.RESULT_CODE_SUCCESS) {
            //记录用户升级信息
            persistPluginUpgradeInfo(infoBean.getUpinfo());
            // Only a successful install reports installEnd. A failed install finishes as
            // FINISHED_BREAK with no listener callback, so no reboot is attempted.
            updateStatus(Status.FINISHED_FULL_SUCCESS);
            mProcessListener.installEnd(installResult.isNeedRestart());
        } else {
            updateStatus(Status.FINISHED_BREAK);
        }
    }

    private synchronized void updateStatus(Status currStatus) {
        this.mStatus = currStatus;
    }

    public void cancel() {
        // Read once: the upgrade thread may clear the fields at any time.
        DownloadProcess downloadProcess = mDownloadProcess;
        // Each stage is cancelled only if it is active, and its field is cleared so a second
        // cancel does nothing.
        if (downloadProcess != null) {
            downloadProcess.cancel();
            mDownloadProcess = null;
        }
        InstallProcess installProcess = mInstallProcess;
        if (installProcess != null) {
            installProcess.cancel();
            mInstallProcess = null;
        }
    }

    /**
     * True after either terminal status; IDLE or any in-progress status gives false.
     */
    public synchronized boolean isFinished() {
        return this.mStatus == Status.FINISHED_FULL_SUCCESS
                || this.mStatus == Status.FINISHED_BREAK;
    }

    /**
     * Re-arms the periodic check alarm unless the listener reports the user is watching; the
     * default listener reports not watching.
     */
    private void deployNextAlarm() {
        boolean isUserWatching = mProcessListener.isUserWatching();
        if (!isUserWatching) {
            UpgradeUtil.setAlarmBroadcast();
        }
    }

    private void persistPluginUpgradeInfo(String upinfo) {
        // Null info, or info of 10 characters or fewer, is not saved; for example, an 11-character
        // string is saved and a 10-character one is dropped.
        if (upinfo != null && upinfo.length() > 10) {
            PluginPref.getInstance().setPluginUpgradeInfo(upinfo);
        }
    }

    /**
     * Stages of one pass in order; FINISHED_BREAK and FINISHED_FULL_SUCCESS are terminal.
     */
    private enum Status {
        IDLE, QUERY_DATA, LOCAL_CHECK, DOWNLOADING, INSTALLING,
        FINISHED_BREAK, FINISHED_FULL_SUCCESS
    }
}

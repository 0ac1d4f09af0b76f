/*
 * Checks for, announces and installs app upgrades. A singleton is created on the first getInstance
 * call; it loads stored upgrade state through UpgradeHelper, starts an hourly check timer, and
 * builds a downloader wired to a main-looper Handler. Each start call runs a worker thread that
 * fetches upgrade info from a channel endpoint, then from an all-channel endpoint, and decides
 * between that info and the locally stored record. The worker then posts a message, and the
 * Handler runs handleUpgradeInfo, which syncs the stored record and shows a forced or normal
 * dialog. Download events come back through the same Handler to drive the dialog and the final
 * install.
 */
package com.milavia.tv.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.milavia.launcher.utils.HttpUtil;
import com.milavia.tv.R;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.telvelio.dataManager.ConstantUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;

import unnamed.DiskBasedCache;

public class UpgradeManager {
    public static final int UPGRADE_TYPE_CHANNEL = 1;
    public static final int UPGRADE_TYPE_ALL = 2;
    private static final String TAG = "UpgradeManager";
    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), used as both the first delay and the
     * period of the check timer, so no timer check runs in the first hour after construction.
     */
    public static final int UPGRADE_CHECK_INTERVAL = 60 * 60 * 1000 ;
    private static UpgradeManager sInstance = null;
    /**
     * Zero-length array used only as a monitor: each check thread holds it for its whole body, so
     * overlapping start calls run their fetch-and-decide steps one after another.
     */
    byte[] lock = new byte[0];
    /**
     * Written by a check thread and read later on the main thread by handleUpgradeInfo; it is null
     * when the network is down, both responses are empty, or the fetch throws.
     */
    UpgradeInfo mUpgradeInfo;
    /**
     * True while a worker is fetching; start skips launching another thread during that time
     * unless an observer is passed.
     */
    boolean mIsLoadingUpgradeInfo = false;
    /**
     * Copied from each start call. A manual check reports itself, shows the latest-version toast
     * when nothing is found, bypasses the ignored-version and shown-once filters, and drops the
     * ignore button from the normal dialog.
     */
    boolean mIsManualCheckUpgrade = false;
    /**
     * The one dialog currently built; showUpgradeDialog dismisses and replaces it, and handler
     * cases test isShowing before touching it.
     */
    UpgradeDialog mDialog;
    UpgradeDownloader mDownloader;
    private Context mContext;
    private boolean mIsAppStart = false;
    private Timer mTimer;
    private TimerTask mTimerTask;

     /**
      * Bound to the main looper, so the check thread and the downloader (which gets this handler
      * in the constructor) reach the dialog and toasts on the UI thread; progress arrives in arg1.
      */
     Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_UPGRADE_INFO:
                    ((AppActivity) AppActivity.getCocosActivity()).showToastView("当前已是最新版本", Toast.LENGTH_LONG);
                    break;
                case MSG_HANDLE_SERVER_INFO:
                    handleUpgradeInfo(true);
                    break;
                case MSG_HANDLE_STORE_INFO:
                    handleUpgradeInfo(false);
                    break;
                case MSG_DOWNLOAD_START:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.showProgress();
                    }
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.updateProgress(msg.arg1);
                    }
                    break;
                // The force flag here comes from the stored record. A forced dialog stays on
                // screen with its progress hidden, a normal one is dismissed, and installApk is
                // called in both cases.
                case MSG_DOWNLOAD_FINISH: {
                    UpgradeInfo upgradeInfo = UpgradeHelper.loadUpgradeInfo();
                    if (mDialog != null && mDialog.isShowing()) {
                        if (upgradeInfo.isForceUpgrade()) {
                            mDialog.hideProgress();
                        } else {
                            mDialog.dismiss();
                        }
                    }
                    mDownloader.installApk();
                }
                break;
                // Only the progress view is hidden; the next press of update goes through
                // startUpgradeNow, which starts a new download unless the downloader reports
                // running or finished.
                case MSG_DOWNLOAD_EXCEPTION:
                    ((AppActivity) AppActivity.getCocosActivity()).showToastView("下载出错，请重新下载", Toast.LENGTH_SHORT);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.hideProgress();
                    }
                    break;
                // Posted one second after a forced dialog is cancelled; finishes the host
                // activity.
                case MSG_DELAY_EXIT:
                    ((AppActivity) AppActivity.getCocosActivity()).finish();
                    break;
            }
        }
    };
    /**
     * The dialog-shown mark is reset on every construction, so each process starts with no prompt
     * counted. mHandler is a field initialiser and already exists when it is passed to the
     * downloader.
     */
    private UpgradeManager() {
        UpgradeHelper.init();
        UpgradeHelper.setShowUpgradeDialogMark(false);
        startUpgradeCheckTimer();
        mDownloader = new UpgradeDownloader((AppActivity)AppActivity.getCocosActivity(), mHandler);

    }

    /**
     * Returns early if a timer or task already exists. Each tick calls start(null) on the Timer
     * thread: an automatic check with no observer and no install-result check.
     */
    private void startUpgradeCheckTimer() {
        if (mTimer != null || mTimerTask != null) {
            return;
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                start(null);
            }
        };

        mTimer.schedule(mTimerTask, UPGRADE_CHECK_INTERVAL, UPGRADE_CHECK_INTERVAL);
    }

    /**
     * Clears both fields after cancelling, because a cancelled Timer cannot be rescheduled and
     * startUpgradeCheckTimer only builds a new pair when both are null.
     */
    private void stopUpgradeCheckTimer() {
        if (mTimer == null || mTimerTask == null) {
            return;
        }
        mTimerTask.cancel();
        mTimerTask = null;
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Lazily builds the single instance with double-checked locking on the class; the first call
     * also starts the timer and hands AppActivity.getCocosActivity() to the downloader.
     */
    public static UpgradeManager getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeManager();
                }
            }
        }
        return sInstance;
    }

    public UpgradeDownloader getDownloader() {
        return mDownloader;
    }

    /**
     * Launch entry point: runs the install-result check before the automatic server check.
     */
    public void start() {
        start(null, true, false, null);
    }

    /**
     * Automatic check whose dialogs use the given context; null falls back to the activity.
     */
    public void start(final Context context) {
        start(context, false, false, null);
    }

    /**
     * Passing an observer means a thread is started even while another load is running.
     */
    public void start(boolean isManualCheckUpgrade, final UpgradeObserver.LoadUpgradeInfoObserver observer) {
        start(null, false, isManualCheckUpgrade, observer);
    }

    /**
     * @param isAppStart 是否为app启动，用于检测升级安装生效情况
     * @param isManualCheckUpgrade  是否手动检测升级,用于处理忽略版本以及服务器发现没有新版本的逻辑
     */
    public void start(final Context context, boolean isAppStart, boolean isManualCheckUpgrade, final UpgradeObserver.LoadUpgradeInfoObserver observer) {
        // These fields are overwritten on every call, so a later call changes the context and
        // manual flag seen by any dialog still to be built from an earlier check.
        mContext = context;
        mIsAppStart = isAppStart;
        mIsManualCheckUpgrade = isManualCheckUpgrade;
        if (mIsAppStart) {//是app启动则需要检测安装结果
            checkUpgradeInstallState();
        }

        // Drops a duplicate observer-less check while one is loading; with an observer, the new
        // thread queues on lock behind the running one.
        if (mIsLoadingUpgradeInfo && observer == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // isNeedCheckLocalStore selects the stored record over the server info;
                    // isNoUpgradeInfo stays true unless a dialog message is posted.
                    boolean isNeedCheckLocalStore = false;
                    boolean isNoUpgradeInfo = true;
                    //统计手动检测更新的数据
                    if (mIsManualCheckUpgrade) {
                        UpgradeReportHelper.doUpgradeDialogKeyReport(DeviceInfoUtil.getAppVersionName(), UpgradeReportHelper.UPGRADE_DIALOG_TYPE_ABOUT, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_CHECK_MANUAL, mIsManualCheckUpgrade, "");
                    }

                    // The flag is set inside the lock, so a start call made between thread launch
                    // and this line still sees false and can start another thread.
                    mIsLoadingUpgradeInfo = true;
                    if (observer != null) {
                        observer.onLoadStart();
                    }

                    // Blocking network fetch on this worker thread.
                    mUpgradeInfo = getUpgradeInfo();

                    new StringBuilder("start getUpgradeInfo:").append(mUpgradeInfo);

                    mIsLoadingUpgradeInfo = false;

                    // When isNone is true, any running download is stopped, an open dialog is
                    // closed and the download record is cleared. Nothing is posted, so a manual
                    // check ends with the latest-version toast.
                    if (mUpgradeInfo != null && mUpgradeInfo.isNone()) {//服务器上无升级信息，则移除安装包
                        if (mDownloader.isDownloadRunning()) {
                            mDownloader.stopDownload();
                        }

                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }

                        //清空下载记录
                        mDownloader.clearDownloadInfo();
                        UpgradeHelper.setCountShowSystemInstallDialog(true);//记录非强制升级，用户点击“取消”按钮的次数

                    } else {
                        // Falls back to the stored record when the server info is null or invalid,
                        // or when a non-common build's channel number differs from the server's
                        // channelPackage. Example: a customized build on channel A that receives
                        // info for channel B uses the stored record.
                        if (mUpgradeInfo == null || mUpgradeInfo.isInvalid()) {//服务器上的升级信息无效
                            isNeedCheckLocalStore = true;
                        } else if (!ConstantUtil.isCommonVersion() && !DeviceInfoUtil.getChannelNumber().equals(mUpgradeInfo.channelPackage)) {//定制版
                            new StringBuilder("is customized version, local channel:").append(DeviceInfoUtil.getChannelNumber()).append(", server channel:").append(mUpgradeInfo.channelPackage);
                            isNeedCheckLocalStore = true;
                        }

                        if (isNeedCheckLocalStore) {
                            UpgradeInfo storeUpgradeInfo = UpgradeHelper.loadUpgradeInfo();
                            // The stored record is used only when it is valid and
                            // compareAppVersion returns false for it. Otherwise the download
                            // record is cleared, and a manual check then gets the latest-version
                            // toast.
                            if (!storeUpgradeInfo.isInvalid() && !UpgradeHelper.compareAppVersion(storeUpgradeInfo)) {//本地安装包信息有效且版本不落后则通知使用本地信息弹出升级框，否则清除本地不必要安装包
                                mHandler.sendEmptyMessage(MSG_HANDLE_STORE_INFO);
                                isNoUpgradeInfo = false;
                            } else {
                                mDownloader.clearDownloadInfo();//清除本地不必要安装包
                            }
                        } else {//处理服务器上的升级信息
                            //忽略的非强制版本，不再统计
                            if (UpgradeHelper.isVersionIgnored(mUpgradeInfo.version)) {
                                //获取忽略的非强制版本信息统计!!
                                if (mUpgradeInfo.isForceUpgrade() || mIsManualCheckUpgrade) {
                                    // This branch runs only for an ignored version, which is still
                                    // reported when the upgrade is forced or the check is manual;
                                    // an ignored normal version on an automatic check is not
                                    // reported.
                                    UpgradeReportHelper.doGetUpgradeInfoReport(mUpgradeInfo.version);
                                }
                            } else {
                                UpgradeReportHelper.doGetUpgradeInfoReport(mUpgradeInfo.version);
                            }

                            // Posted even for ignored versions; handleUpgradeInfo on the main
                            // thread applies the ignore and shown-once rules itself.
                            mHandler.sendEmptyMessage(MSG_HANDLE_SERVER_INFO);
                            isNoUpgradeInfo = false;
                        }
                    }

                    // onLoadEnd runs on this worker thread, after the dialog message is posted but
                    // possibly before the main thread handles it.
                    if (observer != null) {
                        observer.onLoadEnd();
                    }

                    if (mIsManualCheckUpgrade && isNoUpgradeInfo) {//如果是手动检测升级，服务器没有新版本信息则提示当前已是最新版本
                        mHandler.sendEmptyMessage(MSG_NO_UPGRADE_INFO);
                    }

                    lock.notify();
                }
            }
        }).start();
    }

    /**
     * Stops only the hourly timer; a running check thread or download is left alone.
     */
    public void stop() {
        stopUpgradeCheckTimer();
    }

    /**
     * Runs on the caller's thread at app start. If the target-install mark is unset and the
     * running version name equals the stored version (case-insensitive), the install is reported
     * with the pre-install version, then the mark is set and the download record and ignored
     * version are cleared. Example: stored 2.1.0 and running 2.1.0 sends a report; running 2.0.9
     * does nothing.
     */
    private void checkUpgradeInstallState() {
        if (UpgradeHelper.getTargetInstallMark()) {
            return;
        }
        //检测安装结果
        UpgradeInfo upgradeInfo = UpgradeHelper.loadUpgradeInfo();
        String curVer = DeviceInfoUtil.getAppVersionName();
        if (curVer.equalsIgnoreCase(upgradeInfo.version)) {
            //安装成功,统计
            UpgradeReportHelper.doUpgradeInstallActiveReport(upgradeInfo.version, upgradeInfo.filesize, UpgradeHelper.getAppVersionBeforeInstall(), upgradeInfo.isForceUpgrade());
            UpgradeHelper.setTargetInstallMark();           //清除本地更新标志
            //清空下载记录
            mDownloader.clearDownloadInfo();
            //清空忽略的版本号
            UpgradeHelper.clearIgnoredVersion();
            //非强制升级，用户点击“取消”按钮的次数
            UpgradeHelper.setCountShowSystemInstallDialog(true);
        }
    }

    //从服务器上获取升级信息
    final UpgradeInfo getUpgradeInfo() {
        // Returns null when there is no network or an exception is thrown. Valid channel info is
        // returned at once; otherwise the all-channel parse is returned even if it is invalid or
        // isNone. If that response is empty, the earlier channel result (possibly invalid or null)
        // is returned.
        UpgradeInfo upgradeInfo = null;
        try {
            AppActivity activity = (AppActivity) AppActivity.getCocosActivity();
            if (!DiskBasedCache.isNetworkAvailable(activity)) {
                return null;
            }

            //获取该渠道的升级信息
            String url = "http://ott-api.example/ottauth-service/ott/api/index?version=" + DeviceInfoUtil.getAppVersionName() + "&channel=" + DeviceInfoUtil.getChannelNumber();
            new StringBuilder("getUpgradeInfo for channel: ").append(url);
            String httpResponse = HttpUtil.requestGet(url);
            if(!TextUtils.isEmpty(httpResponse)) {
                upgradeInfo = JSON.parseObject(httpResponse,UpgradeInfo.class);
            }

            if (upgradeInfo != null && !upgradeInfo.isInvalid()) {
                return upgradeInfo;
            }

            //获取全渠道升级信息
            url = "http://update.example/interface/?object_id=18&v=" + DeviceInfoUtil.getAppVersionName();
            new StringBuilder("getUpgradeInfo for all: ").append(url);
            httpResponse = HttpUtil.requestGet(url);
            if(!TextUtils.isEmpty(httpResponse)) {
                upgradeInfo = JSON.parseObject(httpResponse,UpgradeInfo.class);
            }
            return upgradeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * 升级信息仅仅处理两种:(A)升级信息来自服务器(B)升级信息来自app缓存
    */
     final void handleUpgradeInfo(boolean isServerUpgradeInfo) {
        // Runs on the main thread and loads the stored record first. The chosen info gives the
        // force flag and the version, while the shown-once test and the sync below compare
        // mUpgradeInfo with the stored record.
        UpgradeInfo storeUpgradeInfo = UpgradeHelper.loadUpgradeInfo();
        final UpgradeInfo localUpgradeInfo = (isServerUpgradeInfo ? mUpgradeInfo : storeUpgradeInfo);

        // The force flag decides both the ignore bypass and which dialog is built.
        boolean isForceUpgrade = localUpgradeInfo.isForceUpgrade();

        //非强制升级且本次为非手动检测升级，并且版本已经被用户主动忽略，则不处理升级信息,不弹出升级通知框
        if (!isForceUpgrade && !mIsManualCheckUpgrade && UpgradeHelper.isVersionIgnored(localUpgradeInfo.version)) {
            new StringBuilder("handleUpgradeInfo Version=").append(localUpgradeInfo.version).append(" is ignored!");
            return;
        }
        //如果不是手动检测升级且软件内仅弹一次更新对话框没有被用户取消过则直接返回
        if (!mIsManualCheckUpgrade && UpgradeHelper.hasShowUpgradeDialog() && !UpgradeHelper.compareUpgradeInfo(mUpgradeInfo, storeUpgradeInfo)) {
            // Reached for automatic checks when a dialog was already shown in this process and
            // compareUpgradeInfo returns false. With the constructor's reset, this gives at most
            // one prompt per process until the info changes.
            return;
        }
        if (isServerUpgradeInfo) {//清除旧有的通知,如果服务器上有新版本则清除旧版本对应的信息(下载文件并不清除),清除版本信息时并不清除之前下载的安装包
            // New server info replaces the stored record. The install mark is cleared so the next
            // launch checks the result, the current version is saved as the pre-install version,
            // and any download is stopped and its record cleared.
            if (UpgradeHelper.compareUpgradeInfo(mUpgradeInfo, storeUpgradeInfo)) {
                UpgradeHelper.clearTargetInstallMark();
                UpgradeHelper.saveAppVersionBeforeInstall(DeviceInfoUtil.getAppVersionName());
                //清空下载记录
                if (mDownloader.isDownloadRunning()) {
                    mDownloader.stopDownload();
                }
                mDownloader.clearDownloadInfo();
                UpgradeHelper.storeUpgradeInfo(mUpgradeInfo);
                storeUpgradeInfo = mUpgradeInfo;
            } else {
                // An MD5 or size change also clears the download record, since a file for the old
                // values would not match. A changed upgrade flag only refreshes the stored record.
                if (UpgradeHelper.upgradeMD5Changed(mUpgradeInfo, storeUpgradeInfo) || UpgradeHelper.upgradeFileSizeChanged(mUpgradeInfo, storeUpgradeInfo)) {//如果md5值变化则需要清空下载信息
                    mDownloader.clearDownloadInfo();
                    UpgradeHelper.storeUpgradeInfo(mUpgradeInfo);
                    storeUpgradeInfo = mUpgradeInfo;
                }
                if (UpgradeHelper.upgradeFlagChanged(mUpgradeInfo, storeUpgradeInfo)) {//升级标志变化更新本地升级信息
                    UpgradeHelper.storeUpgradeInfo(mUpgradeInfo);
                    storeUpgradeInfo = mUpgradeInfo;
                }
            }
        }

        // Set before showing, so later automatic checks return at the shown-once test until
        // compareUpgradeInfo reports a change.
        UpgradeHelper.setShowUpgradeDialogMark(true);
        showUpgradeDialog(isForceUpgrade, storeUpgradeInfo);
    }

    public boolean isUpgradeDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Keeps a single dialog alive and calls stopJsVideoPlay before the new one appears.
     */
    private void showUpgradeDialog(boolean forceUpgrade, final UpgradeInfo info) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        UpgradeHelper.stopJsVideoPlay();

        if (forceUpgrade) {
            showForceUpgradeDialog(info);
        } else {
            showNoramlUpgradeDialog(info);
        }
    }

    /**
     * The forced dialog has only the update button. Info text is split into lines after removing
     * carriage returns, so "a\r\nb" gives two lines. Back reports which view was showing, then
     * exits the activity one second later.
     */
    private void showForceUpgradeDialog(final UpgradeInfo info) {
        // Uses the context from the last start call, or the activity for timer and launch checks.
        mDialog = new UpgradeDialog(mContext == null ? (AppActivity) AppActivity.getCocosActivity() : mContext);
        String title = String.format(((AppActivity) AppActivity.getCocosActivity()).getString(R.string.dialog_upgrade_title_force),info.version);
        ArrayList<String> upgradeTipInfoList = new ArrayList<>();
        if(!TextUtils.isEmpty(info.info)) {
            String[] infoList = info.info.replace("\r","").split("\n");
            if (infoList != null && infoList.length > 0) {
                for(int i = 0; i < infoList.length; i ++) {
                    upgradeTipInfoList.add(infoList[i]);
                }
            }
        }

        ArrayList<String> buttonTitleList = new ArrayList<String>();
        buttonTitleList.add("立即更新");
        ArrayList<View.OnClickListener> buttonEventListenList = new ArrayList<>();
        buttonEventListenList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_START_NOW, false, info.filesize);
                startUpgradeNow(info);
            }
        });
        mDialog.init(title, upgradeTipInfoList, buttonTitleList, buttonEventListenList);

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog.isProgressShow()) {
                    UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_PROGRESS, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_BACK, false, info.filesize);
                } else {
                    UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_BACK, false, info.filesize);
                }
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 1000);
            }
        });

        mDialog.show();
    }

    /**
     * Titles and listeners are built in the same order (update, later, and ignore only on
     * automatic checks), so each title sits at the same index as its listener.
     */
    private void showNoramlUpgradeDialog(final UpgradeInfo info) {
        mDialog = new UpgradeDialog(mContext == null ? (AppActivity) AppActivity.getCocosActivity() : mContext);
        String title = String.format(((AppActivity) AppActivity.getCocosActivity()).getString(R.string.dialog_upgrade_title_prompt),info.version);
        ArrayList<String> upgradeTipInfoList = new ArrayList<>();
        if(!TextUtils.isEmpty(info.info)) {
            String[] infoList = info.info.replace("\r","").split("\n");
            if (infoList != null && infoList.length > 0) {
                for(int i = 0; i < infoList.length; i ++) {
                    upgradeTipInfoList.add(infoList[i]);
                }
            }
        }

        ArrayList<String> buttonTitleList = new ArrayList<String>();
        buttonTitleList.add("立即更新");
        buttonTitleList.add("下次再说");
        if (!mIsManualCheckUpgrade) {
            buttonTitleList.add("忽略此版本");
        }
        ArrayList<View.OnClickListener> buttonEventListenList = new ArrayList<>();
        buttonEventListenList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_START_NOW, mIsManualCheckUpgrade, info.filesize);
                startUpgradeNow(info);
            }
        });
        buttonEventListenList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户点击稍后提示按钮
                UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_START_NEXT, mIsManualCheckUpgrade, info.filesize);
                mDialog.dismiss();
            }
        });
        if (!mIsManualCheckUpgrade) {
            buttonEventListenList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户点击忽略该版本按钮
                    UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_IGNORE, mIsManualCheckUpgrade, info.filesize);
                    // The stored version makes later automatic, non-forced checks return early in
                    // handleUpgradeInfo.
                    UpgradeHelper.ignoreVersion(info.version);
                    mDialog.dismiss();
                }
            });
        }

        mDialog.init(title, upgradeTipInfoList, buttonTitleList, buttonEventListenList);

        // Back during a download only closes the dialog, with a toast; nothing here stops the
        // download. Back before downloading is reported as "later".
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog.isProgressShow()) {
                    ((AppActivity) AppActivity.getCocosActivity()).showToastView("已转为后台下载", Toast.LENGTH_SHORT);
                    mDialog.dismiss();
                } else {
                    UpgradeReportHelper.doUpgradeDialogKeyReport(info.version, UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO, UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_START_NEXT, mIsManualCheckUpgrade, info.filesize);
                    mDialog.dismiss();
                }
            }
        });

        mDialog.show();
    }

    /**
     * Three paths: a finished download installs at once, a running one only shows progress, and
     * otherwise a new download starts.
     */
    final void startUpgradeNow(UpgradeInfo upgradeInfo) {
        if (mDownloader.isDownloadFinished()) {//已经下载完毕,则直接提示安装
            // A forced dialog stays open while the installer runs; a normal one is dismissed
            // first.
            if (mDialog != null && mDialog.isShowing() && !upgradeInfo.isForceUpgrade()) {
                mDialog.dismiss();
            }
            UpgradeHelper.countShowSystemInstallDialog();//记录非强制升级，用户点击“立即更新”按钮的次数,统计数达到3次时上报用户三次均选择更新的数据
            // After countShowSystemInstallDialog, a count of exactly 3 sends the report and calls
            // setCountShowSystemInstallDialog(false); counts of 1 or 2 do nothing.
            if (UpgradeHelper.getShowSystemInstallDialogCount() == 3) {
                UpgradeReportHelper.doShowSystemDialogReport(upgradeInfo.version, false);
                UpgradeHelper.setCountShowSystemInstallDialog(false);//复位非强制升级，用户点击“立即更新”按钮的次数
            }
            mDownloader.installApk();
        } else if (mDownloader.isDownloadRunning()) {//已经开启下载，则仅显示下载进度
            UpgradeHelper.setCountShowSystemInstallDialog(true);//非强制升级，用户点击“取消”按钮的次数
            mDialog.showProgress();
        } else {
            UpgradeHelper.setCountShowSystemInstallDialog(true);//非强制升级，用户点击“取消”按钮的次数
            mDownloader.download(upgradeInfo);
        }
    }

    /**
     * Codes 1-3 are posted by the check thread, 10-13 are handled as download events, and 100
     * comes from the forced dialog's cancel; they share mHandler, so each must stay distinct.
     */
    public static final int MSG_NO_UPGRADE_INFO = 1;
    public static final int MSG_HANDLE_SERVER_INFO = 2;
    public static final int MSG_HANDLE_STORE_INFO = 3;
    public static final int MSG_DOWNLOAD_START = 10;
    public static final int MSG_DOWNLOAD_PROGRESS = 11;
    public static final int MSG_DOWNLOAD_FINISH = 12;
    public static final int MSG_DOWNLOAD_EXCEPTION = 13;
    public static final int MSG_DELAY_EXIT = 100;
}

/*
 * Manages the app-update download: target package info and download progress are kept in the
 * "update_info" SharedPreferences so they survive restarts. checkUpdateInfo compares server info
 * with the stored info and the installed version, then clears, resumes, starts, or installs.
 * download() starts a DownloadThread that writes to a single package path. That thread calls back
 * into this class for state and sizes, and reports through the MyObserver held here. The only
 * running/stopped signal shared with the thread is the in-memory pair mDownloadState and mStop.
 * The persisted download state decides whether the next download resumes.
 */
package com.milavia.tv.utils.updater.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.updater.UpdateManager;
import com.milavia.tv.utils.updater.UpdaterInfo;
import com.milavia.tv.utils.updater.UpgradeReportInfo;
import com.telvelio.dataManager.ConstantUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.DiskBasedCache;
import unnamed.LogFileUtil;
import unnamed.bS;
import unnamed.AppContext2;

public class Downloader {
    public static final String TAG = "UpdateDownloader";

    /**
     * These are stored under KEY_DOWNLOAD_STATE. A value of -1 means the state was cleared or
     * never set.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_INTERRUPT = 5;

    /**
     * These are the "what" codes of messages that MyObserver posts to mHandler. The progress
     * message carries the percent in arg1.
     */
    public static final int MSG_DOWNLOAD_START = 1;
    public static final int MSG_DOWNLOAD_PROGRESS = 2;
    public static final int MSG_DOWNLOAD_FINISH = 3;
    public static final int MSG_DOWNLOAD_EXCEPTION = 4;

    public static final String UPDATE_INFO_PREF_NAME = "update_info";

    public static final String KEY_FLAG = "flag";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_INFO = "info";
    public static final String KEY_VERSION = "version";
    public static final String KEY_FILESIZE = "filesize";

    public static final String KEY_DOWNLOAD_STATE = "download_state";
    public static final String KEY_DOWNLOAD_TOTAL_SIZE = "download_total_size";
    public static final String KEY_DOWNLOAD_COMPLETE_SIZE = "download_complete_size";

    public static final String KEY_FORCE_INSTALL_MARK = "force_install_mark";

    /**
     * These two keys let checkUpdateInfo send the installed report only once per target version,
     * together with the version it was upgraded from.
     */
    public static final String KEY_INSTALLED_TARGET = "installed";

    public static final String KEY_INSTALLED_FROM_VERSION = "installed_fverion";

    public static final String KEY_HAS_REPORTED_FIRST_SHOW_DIALOG = "first_show_dialog";

    /**
     * Built in the constructor from the ConstantUtil host, port, user, password and path values,
     * and used only by reportDownloadException.
     */
    public bS mFtpReport;

    public Context mContext;
    private SharedPreferences mSharePref;
    private DownloadThread mThread;
    private DownloadObserver mObserver;
    /**
     * This is memory only. isDownloadRunning reads it, so a new Downloader starts at 0 even if the
     * stored state says RUNNING.
     */
    private int mDownloadState;
    private String mApkSavePath;
    /**
     * Shared with DownloadThread. stopDownload sets it, the thread clears it when it starts, and
     * the read loop checks it after every chunk.
     */
    boolean mStop = false;

    /**
     * When this is null, MyObserver posts no messages.
     */
    Handler mHandler;

    public Downloader() {
        this(FunApplication.getInstance());
    }

    public Downloader(Context context) {
        mContext = context;
        // The preferences always come from the application instance, whatever context is passed
        // in.
        mSharePref = FunApplication.getInstance().getSharedPreferences(
                UPDATE_INFO_PREF_NAME, Context.MODE_PRIVATE);

        mFtpReport = new bS(
                ConstantUtil.getFtpHost(),
                ConstantUtil.getFtpPort(),
                ConstantUtil.getFtpUsername(),
                ConstantUtil.getFtpPassword(),
                ConstantUtil.getFtpPath());

        // There is one observer per Downloader. download() reconfigures it for each run.
        mObserver = new MyObserver(this);

        initApkPath();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The package is saved as appupdate.apk in LogFileUtil.appDir, or in the app's files directory
     * if appDir can't be created. download() runs this again, so a directory deleted in the
     * meantime is created again.
     */
    private void initApkPath() {
        StringBuffer buf = new StringBuffer(LogFileUtil.appDir);
        File dir = new File(LogFileUtil.appDir);
        if (!dir.exists()) {
            dir.mkdirs();
            // fall back to the app's private files dir when the default dir can't be created
            if (!dir.exists()) {
                File dirFiles = mContext.getFilesDir();
                buf = new StringBuffer(dirFiles.getAbsolutePath());
            }
        }

        buf.append(File.separator).append("appupdate.apk");
        new StringBuilder().append("initApkPath=").append(buf.toString());
        mApkSavePath = buf.toString();
    }

    public void download(UpdaterInfo info, boolean withProgressBar, boolean isStartApp) {
        new StringBuilder().append("download info=").append(info == null ? "" : info.toString());

        // A running download only has its in-memory flags set to stopped. Its stored state stays
        // RUNNING, so the check below resumes it.
        if (isDownloadRunning()) {
            stopDownload();
        }

        if (info == null) {
            info = loadUpdateInfo();
        }

        // With an empty URL nothing is started or reset.
        if (!TextUtils.isEmpty(info.url)) {
            initApkPath();

            long startPos = 0;
            long complete = 0;
            // resume from the stored size if the previous download was still running
            if (getDownloadState() == STATUS_RUNNING) {
                complete = getCompleteSize();
            } else {
                // A fresh download stores the info, resets the sizes and deletes any old package.
                initDownloadInfo(info);
            }

            // Sets the in-memory state to INIT so that the guard in DownloadThread.run lets the
            // new thread proceed.
            setDownloadState(STATUS_INIT);
            ((MyObserver) mObserver).setObserver(withProgressBar, isStartApp);
            // info.filesize must be a decimal string; Long.valueOf throws on null or other text.
            // In checkUpdateInfo, that exception is caught and reported.
            mThread = new DownloadThread(this, info.url, startPos, Long.valueOf(info.filesize), complete, mApkSavePath, mObserver);
            mThread.start();
        }
    }

    /**
     * Decides what to do with freshly fetched server info. It first records a completed install.
     * Then it either starts a newer download, or handles the stored one by clearing it, installing
     * it, or resuming it. Errors are reported on a background thread.
     */
    public void checkUpdateInfo(final UpdaterInfo info, final boolean withProgressBar, final boolean isStartApp) {
        try {
            new StringBuilder().append("checkUpdateInfo withProgressBar=").append(withProgressBar)
                    .append(", isStartApp=").append(isStartApp);

            UpdaterInfo storedInfo = loadUpdateInfo();
            boolean installed = mSharePref.getBoolean(KEY_INSTALLED_TARGET, false);
            // The running app already matches the stored target version, so the update was
            // installed.
            if (DeviceInfoUtil.getAppVersionName().equals(storedInfo.version)) {
                // This leaves the stored version null, so the server check below treats any valid
                // server info as new: comparing a nonempty version with an empty one returns 1.
                clearDownloadInfo();

                if (!installed) {
                    String fversion = mSharePref.getString(KEY_INSTALLED_FROM_VERSION, "null");
                    final UpgradeReportInfo reportInfo = new UpgradeReportInfo();
                    reportInfo.setFileSize(storedInfo.filesize);
                    reportInfo.setVersionCode(storedInfo.version);
                    reportInfo.setFVersionCode(fversion);

                    // A flag of "force" is reported as 1; any other value, including null, is
                    // reported as 0.
                    if ("force".equals(storedInfo.flag)) {
                        reportInfo.setFlag(1);
                    } else {
                        reportInfo.setFlag(0);
                    }

                    ReportUtil.doDownloadApkInstalledReport(AppContext2.getInstance(), reportInfo);
                    // Marks the install as reported so this branch sends nothing on the next
                    // check, and clears the saved from-version.
                    mSharePref.edit().putBoolean(KEY_INSTALLED_TARGET, true).commit();
                    mSharePref.edit().putString(KEY_INSTALLED_FROM_VERSION, null).commit();
                }
            }

            // The server version is higher than the stored one. Any old download is dropped, and
            // the current app version is kept as the from-version for the later installed report.
            if (hasNewUpdateInfoOnServer(info)) {
                clearDownloadInfo();
                mSharePref.edit().putBoolean(KEY_INSTALLED_TARGET, false).commit();

                String currentVersion = DeviceInfoUtil.getAppVersionName();
                mSharePref.edit().putString(KEY_INSTALLED_FROM_VERSION, currentVersion).commit();
                final UpgradeReportInfo reportInfo = new UpgradeReportInfo();
                reportInfo.setFileSize(info.filesize);
                reportInfo.setVersionCode(info.version);

                ReportUtil.doUpgradeInfoReport(AppContext2.getInstance(), reportInfo);

                // With a progress bar, the user confirms first, and the start report and download
                // run only on the OK button. Without one, they run at once.
                if (withProgressBar) {
                    UpdateManager.getInstance().showUpdateInfoDialog(
                            info,
                            mContext.getString(R.string.dialog_upgrade_ok_btn_force_download),
                            mContext.getString(R.string.dialog_upgrade_cancel_btn_force_download),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UpdateManager.getInstance().clearLastTime();
                                    ReportUtil.doDownloadApkStartReport(AppContext2.getInstance(), reportInfo);
                                    download(info, withProgressBar, isStartApp);
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UpdateManager.getInstance().stopUpdateService(FunApplication.getInstance());
                                }
                            },
                            false
                    );
                } else {
                    ReportUtil.doDownloadApkStartReport(AppContext2.getInstance(), reportInfo);
                    download(info, withProgressBar, isStartApp);
                }
            } else {
                // There is no newer version, so the stored info decides the outcome.
                final UpdaterInfo localInfo = loadUpdateInfo();
                // Stored info judged invalid by UpdaterInfo is dropped along with its partial
                // file.
                if (localInfo.isInvalid()) {
                    clearDownloadInfo();
                } else if (isDownloadFinished()) {
                    if (isStartApp) {
                        installApk();
                    } else {
                        UpdateManager.getInstance().stopUpdateService(FunApplication.getInstance());
                    }
                } else {
                    // A partial download is resumed, after a confirmation dialog when a progress
                    // bar is wanted.
                    if (withProgressBar) {
                        UpdateManager.getInstance().showUpdateInfoDialog(
                                localInfo,
                                mContext.getString(R.string.dialog_upgrade_ok_btn_force_download),
                                mContext.getString(R.string.dialog_upgrade_cancel_btn_force_download),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        UpdateManager.getInstance().clearLastTime();

                                        download(localInfo, withProgressBar, isStartApp);
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        UpdateManager.getInstance().stopUpdateService(FunApplication.getInstance());
                                    }
                                },
                                false
                        );
                    } else {
                        download(localInfo, withProgressBar, isStartApp);
                    }
                }

            }
        } catch (final Exception e) {
            e.printStackTrace();
            // The report runs on its own thread, so this method returns without waiting for it.
            new Thread() {
                private Object mLock = new Object();

                @Override
                public void run() {
                    synchronized (mLock) {
                        reportDownloadException(info, e);
                    }
                }
            }.start();
        }
    }

    /**
     * If the running app is already at or above the stored target version, the stored update is
     * discarded. Otherwise a dialog is shown whose OK button opens the system installer.
     */
    public void installApk() {
        if (localVersionIsNew()) {
            clearDownloadInfo();
        } else {
            UpdaterInfo info = loadUpdateInfo();
            new StringBuilder().append("installApk info=").append(info.toString());
            UpdateManager.getInstance().showUpdateInfoDialog(
                    info,
                    mContext.getString(R.string.dialog_upgrade_ok_btn_force_install),
                    mContext.getString(R.string.dialog_upgrade_cancel_btn_force_install),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            UpdateManager.getInstance().clearLastTime();
                            showSystemInstallDialog();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            UpdateManager.getInstance().stopUpdateService(FunApplication.getInstance());
                        }
                    },
                    false
            );
        }
    }

    public void showSystemInstallDialog() {
        try {
            String fileName = mApkSavePath;
            // Makes the saved file readable by other apps, because it may sit in the app's private
            // files directory and is passed to the installer activity as a file Uri.
            String command = "chmod 755 " + fileName;
            Runtime.getRuntime().exec(command);
            Uri uri = Uri.fromFile(new File(fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This MIME type with ACTION_VIEW opens the package installer. FLAG_ACTIVITY_NEW_TASK
            // is needed because mContext may not be an Activity.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The download is finished only when both the stored state is SUCCESS and the file is still
     * present.
     */
    public boolean isDownloadFinished() {
        return getDownloadState() == STATUS_SUCCESS && isApkExist();
    }

    /**
     * Returns true only for server info that is non-null and not invalid, and whose version is
     * greater than the stored version. An empty stored version counts as smaller.
     */
    public boolean hasNewUpdateInfoOnServer(UpdaterInfo serverInfo) {
        boolean newest = false;

        if (serverInfo != null && !serverInfo.isInvalid()) {
            UpdaterInfo storedInfo = loadUpdateInfo();
            newest = compareVersion(serverInfo.version, storedInfo.version) > 0;
        }

        return newest;
    }

    /**
     * Returns true when the installed version is greater than or equal to the stored target
     * version. With no stored version it returns true whenever the installed version is nonempty.
     */
    public boolean localVersionIsNew() {
        UpdaterInfo updated_info = loadUpdateInfo();
        String oldCode = updated_info.version;

        return compareVersion(DeviceInfoUtil.getAppVersionName(), oldCode) >= 0;
    }

    /**
     * Compares dot-separated numeric parts from left to right. For example, "1.2.10" against
     * "1.2.9" returns 1, because 10 > 9 in the third part.
     */
    public int compareVersion(final String ver1, final String ver2) {
        int res = 0;

        // An empty first version returns -1 even when the second is also empty.
        if (TextUtils.isEmpty(ver1)) {
            res = -1;
        } else if (TextUtils.isEmpty(ver2)) {
            res = 1;
        } else {
            String[] ver1Array = ver1.split("\\.");
            String[] ver2Array = ver2.split("\\.");

            int index = 0;
            int minlen = Math.min(ver1Array.length, ver2Array.length);
            for (index = 0; index < minlen; index++) {
                // A part that is not an integer, such as "1.2b", throws NumberFormatException to
                // the caller.
                int a = Integer.valueOf(ver1Array[index]);
                int b = Integer.valueOf(ver2Array[index]);
                if (a > b) {
                    return 1;
                } else if (a < b) {
                    return -1;
                }
            }
            // all shared parts are equal: the version with more parts is newer
            if (index == ver1Array.length && index == ver2Array.length) {
                res = 0;
            } else {
                // When all shared parts are equal, "1.2" against "1.2.0" returns -1.
                res = (ver1Array.length > ver2Array.length) ? 1 : -1;
            }
        }

        return res;
    }

    /**
     * Every field is read as a string and is null when the key is absent, so callers see null
     * after clearUpdateInfo.
     */
    public UpdaterInfo loadUpdateInfo() {
        UpdaterInfo udi = new UpdaterInfo();
        udi.flag = mSharePref.getString(KEY_FLAG, null);
        udi.version = mSharePref.getString(KEY_VERSION, null);
        udi.name = mSharePref.getString(KEY_NAME, null);
        udi.filesize = mSharePref.getString(KEY_FILESIZE, null);
        udi.url = mSharePref.getString(KEY_URL, null);
        udi.md5 = mSharePref.getString(KEY_MD5, null);
        udi.info = mSharePref.getString(KEY_INFO, null);
        return udi;
    }

    /**
     * commit() writes synchronously, so the info is on disk before the download state is set.
     */
    public void storeUpdateInfo(UpdaterInfo udi) {
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putString(KEY_FLAG, udi.flag);
        editor.putString(KEY_VERSION, udi.version);
        editor.putString(KEY_NAME, udi.name);
        editor.putString(KEY_FILESIZE, udi.filesize);
        editor.putString(KEY_URL, udi.url);
        editor.putString(KEY_MD5, udi.md5);
        editor.putString(KEY_INFO, udi.info);
        editor.commit();
    }

    /**
     * In SharedPreferences, putting a null string removes the key, so each field then loads as
     * null.
     */
    public void clearUpdateInfo() {
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putString(KEY_FLAG, null);
        editor.putString(KEY_VERSION, null);
        editor.putString(KEY_NAME, null);
        editor.putString(KEY_FILESIZE, null);
        editor.putString(KEY_URL, null);
        editor.putString(KEY_MD5, null);
        editor.putString(KEY_INFO, null);
        editor.commit();
    }

    /**
     * -1 is also the default in getDownloadState, so a cleared state looks the same as one that
     * was never set.
     */
    public void clearDownloadState() {
        SharedPreferences.Editor editor = mSharePref.edit();
        editor.putInt(KEY_DOWNLOAD_STATE, -1);
        editor.putLong(KEY_DOWNLOAD_TOTAL_SIZE, -1L);
        editor.putLong(KEY_DOWNLOAD_COMPLETE_SIZE, -1L);
        editor.commit();
    }

    public void setForceInstallMark(boolean mark) {
        mSharePref.edit().putBoolean(KEY_FORCE_INSTALL_MARK, mark).commit();
    }

    public boolean getForceInstallMark() {
        return mSharePref.getBoolean(KEY_FORCE_INSTALL_MARK, false);
    }

    public int getDownloadState() {
        return mSharePref.getInt(KEY_DOWNLOAD_STATE, -1);
    }

    /**
     * Keeps the in-memory state and the stored state in step. stopDownload, by contrast, changes
     * only memory.
     */
    public void setDownloadState(int state) {
        mDownloadState = state;
        mSharePref.edit().putInt(KEY_DOWNLOAD_STATE, state).commit();
    }

    public long getCompleteSize() {
        return mSharePref.getLong(KEY_DOWNLOAD_COMPLETE_SIZE, 0);
    }

    /**
     * DownloadThread calls this after every 4 KB chunk, each time with a synchronous commit.
     */
    public void updateCompleteSize(long complete) {
        mSharePref.edit().putLong(KEY_DOWNLOAD_COMPLETE_SIZE, complete).commit();
    }

    public void setDownloadTotalSize(long total) {
        mSharePref.edit().putLong(KEY_DOWNLOAD_TOTAL_SIZE, total).commit();
    }

    public boolean isDownloadRunning() {
        return mDownloadState == STATUS_RUNNING;
    }

    /**
     * Only the in-memory flags change. The thread sees mStop at its next chunk and ends with
     * onDownloadInterrupt, while the stored state remains RUNNING for a later resume.
     */
    public void stopDownload() {
        mStop = true;
        mDownloadState = STATUS_INTERRUPT;
    }

    /**
     * Drops the target info, the progress, and the package file together.
     */
    public void clearDownloadInfo() {
        clearUpdateInfo();
        clearDownloadState();
        deleteApk();
    }

    /**
     * Must run before a fresh download: the completed size is reset to 0 and any old file is
     * deleted, so the new Range request starts at byte 0.
     */
    public void initDownloadInfo(UpdaterInfo info) {
        storeUpdateInfo(info);
        setDownloadState(STATUS_INIT);
        setDownloadTotalSize(Long.valueOf(info.filesize));
        updateCompleteSize(0);
        deleteApk();
    }

    /**
     * Returns true only on exact string equality with the current app version. An empty argument
     * returns false.
     */
    public boolean isApkInstalled(String version) {
        new StringBuilder().append("isApkInstalled version: ").append(version);

        boolean installed = false;

        String currentVersion = DeviceInfoUtil.getAppVersionName();
        if (!TextUtils.isEmpty(version)) {
            if (!TextUtils.isEmpty(currentVersion) && currentVersion.equals(version)) {
                installed = true;
            }
            new StringBuilder().append("isApkInstalled installed: ").append(installed).append(", currentVersion: ").append(currentVersion);
        }

        return installed;
    }

    /**
     * Failures while deleting are printed and not rethrown, and a missing file is ignored.
     */
    public void deleteApk() {
        new StringBuilder().append("deleteApk mApkSavePath=").append(mApkSavePath);
        try {
            File file = new File(mApkSavePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isApkExist() {
        boolean exited = false;
        try {
            File file = new File(mApkSavePath);
            exited = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exited;
    }

    /**
     * Returns true only when the stored flag is exactly "force".
     */
    public boolean needForceUpdate() {
        UpdaterInfo info = loadUpdateInfo();
        return !TextUtils.isEmpty(info.flag) && "force".equals(info.flag);
    }

    /**
     * Only when mFtpReport.a() returns true does this build the details for a failure and hand
     * them to mFtpReport together with the files directory, the device id, the version, and the
     * exception. mFtpReport.b() runs in every case afterwards.
     */
    public void reportDownloadException(UpdaterInfo info,
                                        Exception exception) {
        try {
            boolean logined = mFtpReport.a();
            if (mFtpReport != null && logined) {
                String channel = null;
                // Version type 1 is reported as "channel" and any other type as "all".
                if (UpdateManager.getInstance().getVersionType() == 1) {
                    channel = "channel";
                } else {
                    channel = "all";
                }
                // The device id is the MAC address with its colons removed.
                String deviceId = DeviceInfoUtil.getMacAddress(FunApplication.getInstance()).replace(":", "");
                boolean networkAvailable = DiskBasedCache.isNetworkAvailable(mContext);
                Map<String, String> conditions = new HashMap<String, String>();
                conditions.put("method", "DownloadThread.run");
                conditions.put("updateVersion", info.version);
                conditions.put("updateUrl", info.url);
                conditions.put("updateType", channel);
                conditions.put("networkAvailable", networkAvailable ? "true" : "false");

                String dirPath = mContext.getFilesDir().getAbsolutePath();
                File logFile = mFtpReport.a(conditions, dirPath, deviceId, info.version, exception);

                String reportPath = bS.c();
                mFtpReport.a(reportPath, logFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mFtpReport.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

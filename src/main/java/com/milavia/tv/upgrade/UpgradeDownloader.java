/*
 * Downloads an upgrade APK to a fixed file over HTTP on a background thread, can resume a partial
 * download, and hands the finished file to the system installer after an optional MD5 check. The
 * download state, total size and completed byte count are stored in preferences through
 * UpgradeHelper, so a later download call can pick up where an interrupted one stopped.
 * DownloadThread writes the bytes and reports progress to UpgradeObserver, which turns each event
 * into a Handler message using UpgradeManager's message codes. The mStop flag and the mThread
 * reference are shared between callers and the worker thread.
 */
package com.milavia.tv.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.tv.utils.updater.download.DownloadObserver;
import com.milavia.tv.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.cocos2dx.javascript.AppActivity;

import unnamed.LogFileUtil;
import com.telvelio.dataManager.ImageDownloadHandler;

public class UpgradeDownloader {
    public static final String TAG = "UpgradeDownloader";
    public static final String UPGRADE_APK_SAVE_NAME = "bestv_upgrade.apk";

    public static final String KEY_DOWNLOAD_STATE = "download_state";
    public static final String KEY_DOWNLOAD_TOTAL_SIZE = "download_total_size";
    public static final String KEY_DOWNLOAD_COMPLETE_SIZE = "download_complete_size";

    public static final int DOWNLOAD_STATUS_INIT = 0;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_PENDING = 2;
    public static final int DOWNLOAD_STATUS_FAIL = 3;
    public static final int DOWNLOAD_STATUS_SUCCESS = 4;
    public static final int DOWNLOAD_STATUS_INTERRUPT = 5;
    public static final int DOWNLOAD_STATUS_CONTINUE = 6;
    /**
     * In-memory copy of the state, used only by isDownloadRunning and the thread's start check;
     * stopDownload changes it without touching the stored state, which stays RUNNING so the next
     * download call resumes.
     */
    private int mDownloadState;
    private String mApkSavePath;

    private Context mContext;

    Handler mHandler;

    private DownloadThread mThread;

    private DownloadObserver mObserver;
    /**
     * Set by stopDownload and read by the worker's copy loop after each buffer; the thread clears
     * it again when it starts.
     */
    boolean mStop = false;

    public UpgradeDownloader(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        this.mObserver = new UpgradeObserver();
        this.initApkPath();
    }

    /**
     * Uses LogFileUtil.appDir when it exists or can be created, otherwise falls back to the app's
     * internal files directory; the APK name is appended in both cases.
     */
    private void initApkPath() {
        StringBuffer buffer = new StringBuffer(LogFileUtil.appDir);
        File dir = new File(LogFileUtil.appDir);
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                File file = mContext.getFilesDir();
                buffer = new StringBuffer(file.getAbsolutePath());
            }
        }

        buffer.append(File.separator).append(UPGRADE_APK_SAVE_NAME);
        new StringBuilder().append("initApkPath=").append(buffer.toString());
        this.mApkSavePath = buffer.toString();
    }

    public void download(UpgradeInfo info) {
        new StringBuilder().append("download info=").append(info == null ? "" : info.toString());
        if (info != null && !TextUtils.isEmpty(info.url)) {
            long start = 0;

            // A missing file makes any stored progress meaningless, so all stored info is wiped
            // first; the state then reads -1 and the else branch below starts from zero.
            if (!isApkExist()) {
                this.clearDownloadInfo();
            }

            // resume from the stored offset when a previous download was running or interrupted
            if (getDownloadState() == DOWNLOAD_STATUS_RUNNING || getDownloadState() == DOWNLOAD_STATUS_CONTINUE) {
                start = getCompleteSize();
            } else {
                this.initDownloadInfo(info);
            }

            // Resets the in-memory state so the new thread passes its not-running check; an older
            // thread sees mThread replaced and leaves its loop.
            setDownloadState(DOWNLOAD_STATUS_INIT);
            // startPos is always 0 here, so the byte offset comes only from start, the stored
            // completed size.
            this.mThread = new DownloadThread(info.url, 0, Long.valueOf(info.filesize), start, this.mApkSavePath, this.mObserver);
            this.mThread.start();
        }

    }

    /**
     * If compareAppVersion returns true, the stored download is discarded and nothing is
     * installed; otherwise the file's MD5 must match before the system install dialog opens, and a
     * mismatch shows a toast and discards the file.
     */
    public void installApk() {
        UpgradeInfo info = UpgradeHelper.loadUpgradeInfo();
        String dir = this.mApkSavePath;
        boolean ret = UpgradeHelper.compareAppVersion(info);
        if (ret) {
            this.clearDownloadInfo();
        } else {
            ret = this.checkApkMD5(info.md5, dir);
            if (ret) {
                UpgradeHelper.showSystemInstallDialog(this.mContext, dir);
            } else {
                ((AppActivity) AppActivity.getCocosActivity()).showToastView("安装包出错，请重新下载", Toast.LENGTH_SHORT);
                this.clearDownloadInfo();
            }
        }
    }

    /**
     * Returns false when an MD5 is given but the file is missing or hashing throws a
     * RuntimeException; the hex comparison ignores case.
     */
    private boolean checkApkMD5(String md5, String apkPath) {
        new StringBuilder().append("checkApkMD5 md5=").append(md5);
        if (!TextUtils.isEmpty(md5)) {
            File file = new File(apkPath);
            if (file.exists()) {
                try {
                    String apkMd5 = ImageDownloadHandler.getFileMD5String(file);
                    new StringBuilder().append("checkApkMD5 apkMd5=").append(apkMd5);
                    return md5.equalsIgnoreCase(apkMd5);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        // no md5 supplied: verification is skipped
        return true;
    }

    /**
     * -1 means no state stored, as after clearDownloadState.
     */
    public int getDownloadState() {
        return UpgradeHelper.getFromPreferences(KEY_DOWNLOAD_STATE, -1);
    }

    /**
     * Updates both the in-memory field and the stored value, unlike stopDownload, which changes
     * only the field.
     */
    public void setDownloadState(int state) {
        this.mDownloadState = state;
        UpgradeHelper.saveToPreferences(KEY_DOWNLOAD_STATE, state);
    }

    public long getCompleteSize() {
        return UpgradeHelper.getFromPreferences(KEY_DOWNLOAD_COMPLETE_SIZE, 0L);
    }

    public void updateCompleteSize(long size) {
        UpgradeHelper.saveToPreferences(KEY_DOWNLOAD_COMPLETE_SIZE, size);
    }

    public void setDownloadTotalSize(long size) {
        UpgradeHelper.saveToPreferences(KEY_DOWNLOAD_TOTAL_SIZE, size);
    }

    public boolean isDownloadRunning() {
        return this.mDownloadState == DOWNLOAD_STATUS_RUNNING;
    }

    /**
     * Needs both the stored SUCCESS state and the file on disk, so a deleted APK is not reported
     * as finished.
     */
    public boolean isDownloadFinished() {
        return this.getDownloadState() == DOWNLOAD_STATUS_SUCCESS && this.isApkExist();
    }

    public void stopDownload() {
        this.mStop = true;
        this.mDownloadState = DOWNLOAD_STATUS_INTERRUPT;
    }

    /**
     * commit writes synchronously; all three keys are set to -1 rather than removed, so
     * getCompleteSize then returns -1, not its default 0.
     */
    public void clearDownloadState() {
        SharedPreferences.Editor editor = UpgradeHelper.getSharedPreferences().edit();
        editor.putInt(KEY_DOWNLOAD_STATE, -1);
        editor.putLong(KEY_DOWNLOAD_TOTAL_SIZE, -1L);
        editor.putLong(KEY_DOWNLOAD_COMPLETE_SIZE, -1L);
        editor.commit();
    }

    public void clearDownloadInfo() {
        UpgradeHelper.clearUpgradeInfo();
        this.clearDownloadState();
        this.deleteApk();
    }

    /**
     * Starts a fresh download: stores the new info, records the total size parsed from
     * info.filesize and deletes any old file so stale bytes are not kept.
     */
    public void initDownloadInfo(UpgradeInfo info) {
        UpgradeHelper.storeUpgradeInfo(info);
        this.setDownloadState(DOWNLOAD_STATUS_INIT);
        this.setDownloadTotalSize(Long.valueOf(info.filesize));
        this.updateCompleteSize(0);
        this.deleteApk();
    }

    /**
     * True only when both version strings are non-empty and exactly equal to the running app's
     * version name.
     */
    public boolean isApkInstalled(String version) {
        new StringBuilder().append("isApkInstalled version: ").append(version);
        String currentVersion = DeviceInfoUtil.getAppVersionName();
        boolean installed = false;
        if (!TextUtils.isEmpty(version)) {
            if (!TextUtils.isEmpty(currentVersion) && currentVersion.equals(version)) {
                installed = true;
            }

            new StringBuilder().append("isApkInstalled installed: ").append(installed).append(", currentVersion: ").append(currentVersion);
        }

        return installed;
    }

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
        boolean isExist = false;
        try {
            File file = new File(mApkSavePath);
            if (file.exists()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Fetches the byte range from startPos plus compeleteSize up to endPos and writes it at the
     * same offset in the file, updating the stored completed size after every buffer.
     */
    public class DownloadThread extends Thread {
        private String apkUrl;
        private long startPos;
        private long endPos;
        private long compeleteSize;
        private String apkFile;
        private DownloadObserver observer;

        public DownloadThread(String apkUrl, long startPos, long endPos, long compeleteSize, String apkFile, DownloadObserver observer) {
            this.apkUrl = apkUrl;
            this.startPos = startPos;
            this.endPos = endPos;
            this.compeleteSize = compeleteSize;
            this.apkFile = apkFile;
            this.observer = observer;
        }

        @Override
        public void run() {
            // Does nothing if the in-memory state is already RUNNING.
            if (!isDownloadRunning()) {
                mStop = false;
                setDownloadState(DOWNLOAD_STATUS_RUNNING);
                observer.onDownloadStart();

                UpgradeInfo info = UpgradeHelper.loadUpgradeInfo();
                URL url = null;
                RandomAccessFile randomAccessFile = null;
                InputStream is = null;
                HttpURLConnection conn = null;

                try {
                    // The URL is percent-decoded as UTF-8 before it is opened.
                    url = new URL(URLDecoder.decode(this.apkUrl, "UTF-8"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(6 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    conn.setRequestMethod("GET");
                    // For a resume after 3,000,000 bytes of a 20,000,000-byte file this sends
                    // bytes=3000000-20000000.
                    conn.setRequestProperty("Range", "bytes=" + (this.startPos + this.compeleteSize) + "-" + this.endPos);
                    // Mode rwd writes file content synchronously, so the stored completed size
                    // does not run ahead of the data on disk.
                    randomAccessFile = new RandomAccessFile(this.apkFile, "rwd");
                    randomAccessFile.seek(startPos + compeleteSize);
                    is = conn.getInputStream();

                    byte[] buf = new byte[4 * 1024];
                    int len = 0;

                    // The loop ends at end of stream, on stopDownload, or once download has
                    // started a newer thread.
                    while (((len = is.read(buf)) != -1) && (!mStop) && mThread == this) {
                        randomAccessFile.write(buf, 0, len);
                        this.compeleteSize += len;
                        updateCompleteSize(compeleteSize);
                        // Computed against endPos, the total size: 5,000,000 of 20,000,000 bytes
                        // gives 25.
                        int percent = (int) (this.compeleteSize * 100 / this.endPos);
                        this.observer.onDownloadProgress(percent);
                    }

                    // Success is only declared when the stream ended on its own; a stop or
                    // replacement reports an interrupt and leaves the stored state as it was.
                    if (!mStop && mThread == this) {
                        setDownloadState(DOWNLOAD_STATUS_SUCCESS);
                        UpgradeReportHelper.doUpgradeDownloadApkReport(info.version, info.filesize, true);
                        this.observer.onDownloadFinish();
                    } else {
                        this.observer.onDownloadInterrupt();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handleException(info, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    handleException(info, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleException(info, false);
                } finally {
                    // Stream, file and connection are each closed only if they were opened before
                    // any failure.
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }

                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * In the delete case clearDownloadState first resets every key to -1, then the state is
         * set to FAIL; otherwise it becomes CONTINUE, which download treats as resumable. Either
         * way the observer is told and a failure report is sent.
         */
        private void handleException(UpgradeInfo info, boolean deleFile) {
            if (deleFile) {
                clearDownloadState();
                deleteApk();
                setDownloadState(DOWNLOAD_STATUS_FAIL);
            } else {
                setDownloadState(DOWNLOAD_STATUS_CONTINUE);
            }
            this.observer.onDownloadException();
            UpgradeReportHelper.doUpgradeDownloadApkReport(info.version, info.filesize, false);
        }
    }

    /**
     * Converts download events into Handler messages; each callback does nothing when no Handler
     * was given.
     */
    public class UpgradeObserver implements DownloadObserver {
        /**
         * Starts at -1 so the first progress value, even 0, is always sent.
         */
        private int lastPrecent = -1;

        @Override
        public void onDownloadStart() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UpgradeManager.MSG_DOWNLOAD_START);
            }
        }

        @Override
        public void onDownloadProgress(int precent) {
            // Clamps values above 100, which a server sending more bytes than filesize would
            // produce.
            if (precent > 100) {
                precent = 100;
            }

            // Only a change in whole percent sends a message, so the 4 KB writes do not flood the
            // Handler.
            if (precent != lastPrecent) {
                lastPrecent = precent;
                new StringBuilder().append("onDownloadProgress Thread=").append(Thread.currentThread().getId()).append(": ").append(precent).append("%");
                if (mHandler != null) {
                    Message message = new Message();
                    message.what = UpgradeManager.MSG_DOWNLOAD_PROGRESS;
                    message.arg1 = precent;
                    mHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onDownloadFinish() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UpgradeManager.MSG_DOWNLOAD_FINISH);
            }
        }

        @Override
        public void onDownloadException() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UpgradeManager.MSG_DOWNLOAD_EXCEPTION);
            }
        }

        /**
         * Interrupts send no message to the Handler.
         */
        @Override
        public void onDownloadInterrupt() {
        }
    }
}

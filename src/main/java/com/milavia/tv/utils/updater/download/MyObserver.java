/*
 * Turns DownloadThread callbacks into messages for the Downloader's handler, but only when the
 * current download was started with a progress bar and a handler is set. Progress is capped at 100
 * and sent only when the percent changes. When a progress-bar download finishes, it also opens the
 * system installer. Interrupts and downloads without a progress bar produce no UI messages.
 */
package com.milavia.tv.utils.updater.download;

import android.os.Message;

public class MyObserver implements DownloadObserver {
    final Downloader downloader;

    private boolean withProgressBar = false;
    private boolean isStartApp = false;
    /**
     * Starting at -1 lets the first report, even 0, go through. The value is not reset when
     * setObserver starts a new download.
     */
    private int lastPrecent = -1;

    public MyObserver(Downloader mDownloader) {
        this.downloader = mDownloader;
    }

    public void setObserver(boolean withProgressBar, boolean isStartApp) {
        this.withProgressBar = withProgressBar;
        this.isStartApp = isStartApp;
    }

    @Override
    public void onDownloadStart() {
        if (withProgressBar && downloader.mHandler != null) {
            downloader.mHandler.sendEmptyMessage(Downloader.MSG_DOWNLOAD_START);
        }
    }

    @Override
    public void onDownloadProgress(int precent) {
        if (precent > 100) precent = 100;
        // Unchanged percents are skipped, so a 1000000-byte file read in 4 KB chunks posts at most
        // 101 messages instead of about 245.
        if (precent == lastPrecent) {
            return;
        } else {
            lastPrecent = precent;
        }

        new StringBuilder().append("onDownloadProgress Thread=").append(Thread.currentThread().getId()).append(": ").append(precent).append("%");
        if (withProgressBar && downloader.mHandler != null) {
            Message msg = new Message();
            msg.what = Downloader.MSG_DOWNLOAD_PROGRESS;
            msg.arg1 = precent;
            downloader.mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadFinish() {
        if (withProgressBar) {
            if (downloader.mHandler != null) {
                downloader.mHandler.sendEmptyMessage(Downloader.MSG_DOWNLOAD_FINISH);
            }

            // The installer opens even when no handler is set.
            downloader.showSystemInstallDialog();
        }
    }

    @Override
    public void onDownloadInterrupt() {
    }

    @Override
    public void onDownloadException() {
        if (withProgressBar && downloader.mHandler != null) {
            downloader.mHandler.sendEmptyMessage(Downloader.MSG_DOWNLOAD_EXCEPTION);
        }
    }
}

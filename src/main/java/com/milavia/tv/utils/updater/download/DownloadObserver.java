/*
 * Callback interface notified of a download's start, progress, finish, interruption and exception.
 */
package com.milavia.tv.utils.updater.download;

public interface DownloadObserver {

    void onDownloadStart();

    void onDownloadProgress(int progress);


    void onDownloadFinish();


    void onDownloadInterrupt();

    void onDownloadException();
}

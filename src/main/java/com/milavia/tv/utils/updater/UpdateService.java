/*
 * Background service started by the update alarm. On each start, unless a download is running, it
 * launches an UpdateCheckTask with the start-app flag taken from UpdateManager and then cleared
 * there. Its two handlers pass fetched info to the Downloader, or stop the service when offline.
 */
package com.milavia.tv.utils.updater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cocos.funtv.FunApplication;

import unnamed.DiskBasedCache;
import unnamed.UpdateCheckTask;

/**
 * 程序更新服务，从服务器检查最新的软件包信息
 */
public class UpdateService extends Service {

	public static final String TAG = UpdateService.class.getSimpleName();
	public UpdateManager mUpdateManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mUpdateManager = UpdateManager.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A running download turns this start into a no-op and leaves the transfer alone.
		if (mUpdateManager.getDownloader() != null && mUpdateManager.getDownloader().isDownloadRunning()) {
			return super.onStartCommand(intent, flags, startId);
		}

		// A null intent, as on a system restart of the service, starts no check.
		if (intent != null) {
			boolean isStartApp = mUpdateManager.isStartApp();
			mUpdateManager.setStartApp(false);
			new UpdateCheckTask(this,  isStartApp).execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 应用开启时的自动更新
	 * 
	 * @param updateInfo 应用最新信息
	 */
	public void doUpdateByStartApp(final UpdaterInfo updateInfo) {
		// When offline, an already finished download is installed instead; otherwise the service
		// is stopped.
		if (!DiskBasedCache.isNetworkAvailable(FunApplication.getInstance())) {
			if (mUpdateManager.getDownloader().isDownloadFinished()) {
				mUpdateManager.getDownloader().installApk();
				return;
			}
			mUpdateManager.stopUpdateService(FunApplication.getInstance());
			return;
		}

		// Null or non-forced info is passed with force off; both branches mark the check as coming
		// from app start.
		if(updateInfo != null && updateInfo.isForceUpdate()) {
			mUpdateManager.checkUpdateInfo(updateInfo, true, true);
		} else {
			mUpdateManager.checkUpdateInfo(updateInfo, false, true);
		}
	}

	/**
	 * alarm触发应用更新
	 * 
	 * @param updateInfo 应用最新信息
	 */
	public void doUpdateByAlarm(final UpdaterInfo updateInfo) {
		// Alarm-driven checks are never forced and only stop the service when offline.
		if (!DiskBasedCache.isNetworkAvailable(FunApplication.getInstance())) {
			mUpdateManager.stopUpdateService(FunApplication.getInstance());
			return;
		}
		mUpdateManager.checkUpdateInfo(updateInfo, false, false);
	}

}

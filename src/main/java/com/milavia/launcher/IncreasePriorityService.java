/*
 * Started service that runs one maintenance job per start intent, chosen by the intent's action:
 * uploads, a remote download, or clearing cached detail pages or purchase QR data. Any other
 * action does nothing.
 */
package com.milavia.launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelio.dataManager.ConstantUtil;

import unnamed.HomeBrowseUploadTask;
import unnamed.RemoteDataDownloadTask;
import unnamed.SqliteInfoUploadTask;

/**
 * 常驻服务，提高进程优先级；执行DownloadAlarmManager定时发来的任务
 */
public class IncreasePriorityService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart redelivers a null intent, which leaves action null and matches no
		// branch.
		String action = intent == null ? null : intent.getAction();
		if ("UPLOAD_SQLITE".equals(action)) {
			// 上传本地数据和首页浏览记录
			SqliteInfoUploadTask.uploadSqliteInfo();
			HomeBrowseUploadTask.uploadBrowseHistory();
		} else if ("DOWNLOAD_REMOTE".equals(action)) {
			// 下载云端数据
			RemoteDataDownloadTask.startDownload();
		} else if ("CLEAR_MEDIA_CACHE".equals(action)) {
			// 清除详情页缓存
			ConstantUtil.clearDetailPageHM();
			ConstantUtil.clearTotalDetailPageHM();
		} else if ("CLEAR_BUY_MEDIA_JSON".equals(action)) {
			// 清除购买二维码缓存
			ConstantUtil.clearMediaQRcodeJson();
		}
		return START_STICKY;
	}
}

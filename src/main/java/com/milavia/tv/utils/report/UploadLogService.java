/*
 * A started-only service. Each start runs the crash-log upload on the application's task executor
 * and then stops itself with that start's id. uploadCrashLogs opens one FTP connection to the
 * crash_log folder, uploads every file whose name begins with NativeCrashHandler.CRASH_TYPE, and
 * deletes a file only when its upload returns true.
 */
package com.milavia.tv.utils.report;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cocos.funtv.FunApplication;
import com.obrilor.player.utils.NativeCrashHandler;
import com.telvelio.dataManager.ConstantUtil;

import java.io.File;

import unnamed.FtpUploader;
import unnamed.LogFileUtil;

/**
 * 启动时把崩溃日志上传到ftp服务器，上传成功的日志删除
 */
public class UploadLogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		FunApplication.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				uploadCrashLogs();
				// stopSelf(startId) stops the service only if no later start has arrived, so
				// overlapping starts do not cut each other short.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	static void uploadCrashLogs() {
		File dir = LogFileUtil.findCrashLog();
		// Without a crash log folder no connection is opened.
		if (dir == null) {
			return;
		}
		FtpUploader f = new FtpUploader(ConstantUtil.getFtpHost(), ConstantUtil.getFtpPort(),
				ConstantUtil.getFtpUsername(), ConstantUtil.getFtpPassword(), "crash_log");
		try {
			if (f.connect()) {
				for (File log : dir.listFiles()) {
					// Files that fail the name check or the upload stay on disk for the next
					// start.
					if (log.getName().startsWith(NativeCrashHandler.CRASH_TYPE) && f.upload(log.getName(), log)) {
						log.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs even after a failed connect or a thrown upload; its own errors are
			// only printed.
			try {
				f.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

package com.milavia.tv.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.milavia.tv.utils.updater.download.DownloadObserver;

import org.cocos2dx.javascript.AppActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.LogFileUtil;

/**
 * Offers to install a package through a dialog, downloads the APK into an app directory, and opens
 * the system installer once the download completes. A DownloadThread calls the DownloadObserver
 * methods here on its own thread. Those methods post messages to a main-looper Handler, which
 * changes the dialog. mThread is non-null while a download runs, and the observer methods set it
 * back to null so that a new download can start.
 */
public final class TVMasterInstallManager implements DownloadObserver {

	public static final String APK_FILE_NAME = "tvMaster.apk";
	public static final String URL_TV_MASTER = "http://downloads.example/android/TVMaster.apk";
	public static final String PACKAGE_NAME_TV_MASTER = "tv.fun.master";
	public static final int MSG_DOWNLOAD_START = 10;
	public static final int MSG_DOWNLOAD_PROGRESS = 11;
	public static final int MSG_DOWNLOAD_FINISH = 12;
	public static final int MSG_DOWNLOAD_EXCEPTION = 13;
	private final Context mContext;
	UpgradeDialog mDialog;
	DownloadThread mThread;
	String mApkSavePath;
	/**
	 * Runs on the main thread. Each case touches the dialog only while it is showing, because the
	 * download may outlive a dismissed dialog.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
				case MSG_DOWNLOAD_EXCEPTION:
					((AppActivity) AppActivity.getCocosActivity()).showToastView("下载出错，请重新下载", Toast.LENGTH_SHORT);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.hideProgress();
					}
					break;
				case MSG_DOWNLOAD_FINISH:
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					break;
			}
		}
	};
	/**
	 * The last percentage that was posted, so repeated values send no message. It is not reset
	 * between downloads.
	 */
	private int lastPrecent = -1;

	public TVMasterInstallManager(Context mContext) {
		this.mContext = mContext;
		initApkPath();
	}

	public final void showInstallTVMasterDialog() {
		mDialog = new UpgradeDialog(mContext);
		String title = "推荐安装电视优化大师，远离卡顿，流畅如新";
		ArrayList<String> detail = null;
		ArrayList<String> btns = new ArrayList<String>();
		btns.add("立即安装");
		btns.add("取消");

		ArrayList<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();
		View.OnClickListener installListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated clicks while a download is running start no second thread.
				if (mThread == null) {
					mThread = new DownloadThread(URL_TV_MASTER, mApkSavePath, TVMasterInstallManager.this);
					mThread.start();
				}
			}
		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		};

		onClickListeners.add(installListener);
		onClickListeners.add(cancelListener);
		mDialog.init(title, detail, btns, onClickListeners);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// If the cancel comes during a download, the user is told it goes on in the
				// background, since the thread is not stopped.
				if (mDialog.isProgressShow()) {
					((AppActivity) AppActivity.getCocosActivity()).showToastView("已转为后台下载", Toast.LENGTH_SHORT);
				}
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	@Override
	public final void onDownloadStart() {
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
		// 启动下载前先需要将旧的（如果存在的话）删除
		deleteApk();
	}

	@Override
	public final void onDownloadProgress(int progress) {
		// Values above 100 are capped at 100. -1 for unknown length passes through.
		if (progress > 100) {
			progress = 100;
		}

		if (progress != lastPrecent) {
			lastPrecent = progress;
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, progress, 0);
			msg.sendToTarget();
		}
	}

	@Override
	public final void onDownloadFinish() {
		// The dialog is dismissed through the handler while the installer is started directly from
		// the download thread.
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
		installApk();
		mThread = null;
	}

	@Override
	public final void onDownloadInterrupt() {
		mThread = null;
	}

	@Override
	public final void onDownloadException() {
		// Removes any partial file so that it is never handed to the installer.
		deleteApk();
		mThread = null;
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_EXCEPTION);
	}

	private void installApk() {
		UpgradeHelper.showSystemInstallDialog(mContext, mApkSavePath);
	}

	/**
	 * The path is LogFileUtil.appDir plus APK_FILE_NAME. If that directory cannot be created, the
	 * app's internal files directory is used instead.
	 */
	private void initApkPath() {
		StringBuffer sb = new StringBuffer(LogFileUtil.appDir);
		File destDirFile = new File(LogFileUtil.appDir);

		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
			if (!destDirFile.exists()) {
				// 如果还不能创建，则使用/data/data
				File file = mContext.getFilesDir();
				sb = new StringBuffer(file.getAbsolutePath());
			}
		}

		sb.append(File.separator).append(APK_FILE_NAME);
		mApkSavePath = sb.toString();
	}

	/**
	 * Failures are only logged, so callers on either thread do not have to handle them.
	 */
	public final void deleteApk() {
		try {
			File file = new File(mApkSavePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Drives the app's self-update checks. It schedules UpdateService on a repeating alarm, fetches
 * update metadata over HTTP with a fallback endpoint, parses it into UpdaterInfo and shows the
 * upgrade dialog. One lazily created instance owns a single Downloader, whose handler runs on the
 * main looper, and UpdateService reads and clears the start-app flag set here. Failed requests,
 * parse errors and dialog failures are reported in the background. showUpdateInfoDialog builds its
 * dialog from mContext, which only startUpdateService(context, true) assigns.
 */
package com.milavia.tv.utils.updater;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.updater.download.Downloader;
import com.telvelio.dataManager.ConstantUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import unnamed.DiskBasedCache;
import unnamed.FtpReporter;
import unnamed.AppContext2;
import unnamed.UpdateHandler;
import unnamed.ParseErrorThread;
import unnamed.OkClickListener;
import unnamed.CancelClickListener;
import unnamed.ExceptionReportThread;

public class UpdateManager {
	/**
	 * 3,600,000 ms, used as the alarm's repeat period in startUpdateService.
	 */
	private static final int UPDATE_INTERVAL = 1000 * 60 * 60; //1hour
	public static final String IS_START_APP_FLAG = "IS_START_APP";
	public static final String TAG = UpdateManager.class.getSimpleName();
	public ProgressDialog mBar;
	public static UpdateManager mInstance = null;
	/**
	 * Bound to the main looper and handed to the Downloader in the constructor, so download
	 * messages are delivered on the main thread.
	 */
	Handler mHandler = new UpdateHandler(this, Looper.getMainLooper());

	private Downloader mDownloader;
	/**
	 * UpdateService.onStartCommand reads this flag and resets it to false, so only the first check
	 * after a start-app call is treated as one.
	 */
	private boolean mIsStartApp = false;
	private long mServerTime = 0;

	public static final int UPGRADE_FOR_ALL = 0;
	public static final int UPGRADE_FOR_CHANNEL = 1;
	/**
	 * Records which endpoint getUpdaterInfo used last: UPGRADE_FOR_CHANNEL for the first query,
	 * UPGRADE_FOR_ALL after falling back.
	 */
	private int mVersionType ;
	private UpdateManager() {
		mDownloader = new Downloader();
		mDownloader.setHandler(mHandler);
	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object and its
	 * Downloader.
	 */
	public static UpdateManager getInstance() {
		if(mInstance == null) {
			mInstance = new UpdateManager();
		}
		return mInstance;
	}

	public Downloader getDownloader() {
		return mDownloader;
	}

	/**
	 * Does nothing while a download is running, so a reschedule cannot interrupt it; otherwise
	 * reschedules with the start-app flag off.
	 */
	public void startUpdateService(Context context) {
		if (mDownloader.isDownloadRunning()) {
			return;
		}
		startUpdateService(context, false);
	}
	
	public FtpReporter mFtpReport = new FtpReporter(ConstantUtil.getFtpHost(), ConstantUtil.getFtpPort(), ConstantUtil.getFtpUsername(), 
			ConstantUtil.getFtpPassword(), ConstantUtil.getFtpPath());

	public Context mContext;
	
	/**
	 * Stops any current download and the running service, then arms a repeating elapsed-realtime
	 * alarm that fires at once and then every UPDATE_INTERVAL, without waking the device. The same
	 * intent and request code 0 let stopUpdateAlarmService cancel this alarm.
	 */
	public void startUpdateService(Context context, boolean isStartApp) {
		if (isStartApp) {
			this.mContext = context;
		}
		mDownloader.stopDownload();
		stopUpdateService(context);
		this.setStartApp(isStartApp);

		Intent i = new Intent(context, UpdateService.class);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(),
				UPDATE_INTERVAL, 
				pi);
	}

	public void stopUpdateAlarmService(Context context) {
		Intent i = new Intent(context, UpdateService.class);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
		am.cancel(pi);
	}

	public void stopUpdateService(Context context) {
		context.stopService(new Intent(context, UpdateService.class));
	}

	public boolean isStartApp() {
		return mIsStartApp;
	}

	public void setStartApp(boolean isStartApp) {
		this.mIsStartApp = isStartApp;
	}

	public boolean needForceUpdate() {
		return mDownloader.needForceUpdate();
	}

	/**
	 * Strips the colons from the device MAC, so "aa:bb" becomes "aabb"; the result is passed to
	 * createReportFile.
	 */
	public String getMac() {
		String macAddress = DeviceInfoUtil.getMacAddress(FunApplication.getInstance());
		return macAddress.replace(":", "");
	}

	public long getServerTime() {
		return mServerTime ;
	}
	
	public int getVersionType() {
		return mVersionType;
	}
	/**
	 * Sends a GET with a 10-second connect timeout and joins the body's lines with the line breaks
	 * removed. A non-empty body is returned; an empty body or any exception gives null. On an
	 * exception it also tries an FTP report, and errors there are only logged.
	 */
	public String getInfoByUrl(String url) {
		try{
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
			request.setParams(httpParams);
			HttpResponse response = client.execute(request);
			StringBuilder sBuilder = new StringBuilder();

			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			for(String s = br.readLine(); s != null; s = br.readLine()) {
				sBuilder.append(s);
			}
			if (sBuilder.toString().length() > 0) {
				return sBuilder.toString() ;
			}
		}catch(Exception e){
			e.printStackTrace();
			// report the failed request over FTP
			try {
				// The report file holds the method name, app version, request URL, local IP and
				// network reachability. It is written under the app's files directory and then
				// uploaded.
				if(mFtpReport != null && mFtpReport.connect()){
					Map<String, String> contentMap = new HashMap<String, String>();
					String connStr = "false";
					if(DiskBasedCache.isNetworkAvailable(FunApplication.getInstance())){
						connStr = "true";
					}
					String currentVersion = DeviceInfoUtil.getAppVersionName();
					contentMap.put("method", "getInfoByUrl");
					contentMap.put("currentVersion", currentVersion);
					contentMap.put("requestUrl", url);
					contentMap.put("ip", DeviceInfoUtil.getLocalIp());
					contentMap.put("networkAvailable", connStr);
					
					String filePath = FunApplication.getInstance().getFilesDir().getAbsolutePath();
					File f = mFtpReport.createReportFile(contentMap, filePath, getMac(), currentVersion, e);
					mFtpReport.upload(FtpReporter.getRemoteDir(), f);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}finally{
				try {
					mFtpReport.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} 
		}
		return null;
	}

	/**
	 * Never returns null. Empty input, a parse failure or a null parse result all yield a blank
	 * UpdaterInfo, whose isInvalid() is true because flag is null. Parse failures are reported on
	 * a separate thread with the raw text and versionStyle.
	 */
	public UpdaterInfo parseUpdateInfo(String updatInfo, int versionStyle ) {
		UpdaterInfo updateInfo = null;
		if( !TextUtils.isEmpty(updatInfo) ) {
			try {
				updateInfo = JSON.parseObject(updatInfo, UpdaterInfo.class);
				// If parsing produced null, this call throws and the catch treats it like any
				// other parse failure.
				updateInfo.toString();
			} catch (Exception e) {
				e.printStackTrace();
				updateInfo = null;
				new ParseErrorThread(UpdateManager.this, versionStyle, updatInfo, e).start();
			}
		} 
		if ( updateInfo == null ) {
			updateInfo = new UpdaterInfo();
		}
		return updateInfo;
	}

	/**
	 * Queries the channel-specific endpoint with version and channel number first. If that answer
	 * is invalid (flag empty or "none"), it queries the general endpoint with the version alone.
	 * The returned info may still be invalid.
	 */
	public UpdaterInfo getUpdaterInfo() {
		UpdaterInfo updateInfo = null ;
		StringBuilder url = new StringBuilder("http://ott-api.vendor.example/ottauth-service/ott/api/index");
		url.append("?version=").append(DeviceInfoUtil.getAppVersionName());
		url.append("&channel=").append(DeviceInfoUtil.getChannelNumber());
		mVersionType = UpdateManager.UPGRADE_FOR_CHANNEL ;
		updateInfo = parseUpdateInfo( getInfoByUrl(url.toString()), mVersionType);
		
		if ( updateInfo == null || updateInfo.isInvalid() ) {
			url = new StringBuilder("http://update.vendor.example/interface/");
			url.append("?object_id=18&v=").append(DeviceInfoUtil.getAppVersionName());
			mVersionType = UpdateManager.UPGRADE_FOR_ALL ;
			updateInfo = parseUpdateInfo( getInfoByUrl(url.toString()),mVersionType);
		}
		return updateInfo; 
	}

	public void checkUpdateInfo(UpdaterInfo updateInfo, boolean isForceUpdate, boolean isByStartApp) {
		mDownloader.checkUpdateInfo(updateInfo, isForceUpdate, isByStartApp);
	}

	public interface OnDialogButtonClickListener {
		void onClick();
	}
	/**
	 * Builds a full-screen custom layout whose buttons run the given listeners. Its title uses the
	 * force string when flag equals "force" ignoring case, and the prompt string otherwise.
	 */
	public void showUpdateInfoDialog(UpdaterInfo updateInfo, String ok, String cancel, OnDialogButtonClickListener ok_listener, OnDialogButtonClickListener cancel_listener ,boolean isCancelable) {
		if( updateInfo == null 
				|| TextUtils.isEmpty( updateInfo.flag )
				|| "none".equals(updateInfo.flag)
				) {
			return ;
		}
		SharedPreferences sharedPreferences = FunApplication.getInstance().getSharedPreferences("update_info", Context.MODE_PRIVATE);
		// This is a first showing when nothing is stored or when the text before the first "#"
		// differs from updateInfo.version; for example, "2.1#true" against version "2.2" counts as
		// first.
		String first_show_str = sharedPreferences.getString("first_show_dialog", null);
		boolean first_show = false ;
		if(first_show_str == null){
			first_show = true;
		}else{
			String[] first_show_status = first_show_str.split("#");
			String version_code = first_show_status[0];
			if(!updateInfo.version.equals(version_code)){
				first_show = true;
			}
		}
		try {
			boolean forceUpdate = "force".equalsIgnoreCase(updateInfo.flag);
			final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			int width = DiskBasedCache.getScreenWidth(mContext);
			int height = DiskBasedCache.getScreenHeight(mContext);
			LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(width , height );

			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.version_upgrade_dialog,null);
			TextView title = (TextView) layout.findViewById(R.id.version_upgrade_dialog_title);
			LinearLayout info = (LinearLayout) layout.findViewById(R.id.version_upgrade_dialog_info);
			TextView okBtn = (TextView) layout.findViewById(R.id.version_upgrade_dialog_ok);
			if ( !TextUtils.isEmpty(ok) ) {
				okBtn.setText(ok);
			}
			okBtn.setOnClickListener(new OkClickListener(this ,ok_listener, dialog ));
			TextView cancelBtn = (TextView) layout.findViewById(R.id.version_upgrade_dialog_cancel);
			if ( !TextUtils.isEmpty(cancel) ) {
				cancelBtn.setText(cancel);
			}
			cancelBtn.setOnClickListener(new CancelClickListener(this,cancel_listener, dialog));

			title.setText(forceUpdate ? String.format(mContext.getString(R.string.dialog_upgrade_title_force), updateInfo.version)
					: String.format(mContext.getString(R.string.dialog_upgrade_title_prompt), updateInfo.version));

			if ( !TextUtils.isEmpty(updateInfo.info) ) {
				// Each line of info becomes one bullet row. Carriage returns are dropped first, so
				// "Fix A\r\nFix B" gives the rows "Fix A" and "Fix B".
				String tmpInfo = updateInfo.info.replace("\r", "");
				String[] infos = tmpInfo.split("\n");
				if ( infos != null && infos.length >0  ) {
					for ( int i = 0 ; i < infos.length ; i ++ ) {
						LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.version_upgrade_dialog_info_item,null);
						info.addView(item);
						TextView sign = (TextView) item.findViewById(R.id.version_upgrade_dialog_item_sign);
						sign.setText("\u2022");
						TextView itemInfo = (TextView) item.findViewById(R.id.version_upgrade_dialog_item_info);
						itemInfo.setText(infos[i]);
					}
				}
			}
			dialog.setCancelable(isCancelable);
			dialog.show();
			dialog.addContentView(layout, layoutParameters );
			// Makes OK the focused control when the dialog opens.
			okBtn.requestFocus();
			if(first_show){//只有首次显示，即更新版本的时候
				UpgradeReportInfo mDialogReport = new UpgradeReportInfo();
				mDialogReport.setVersionCode(updateInfo.version);
				mDialogReport.setShowSuccess(1);
				ReportUtil.doFirstShowUpdateDialogReport(AppContext2.getInstance(), mDialogReport);
				String value = updateInfo.version + "#true";
				sharedPreferences.edit().putString("installed_fverion",value).commit();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			if(first_show){
				UpgradeReportInfo mDialogReport = new UpgradeReportInfo();
				mDialogReport.setVersionCode(updateInfo.version);
				mDialogReport.setShowSuccess(-1);
				ReportUtil.doFirstShowUpdateDialogReport(AppContext2.getInstance(), mDialogReport);
				String value = updateInfo.version + "#false";
				sharedPreferences.edit().putString("installed_fverion",value).commit();
			}
			new ExceptionReportThread(UpdateManager.this, updateInfo, e).start();
		}
	}
}

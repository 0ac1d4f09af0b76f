/*
 * Starts the network fetches for the data layer: most methods append channel and version
 * parameters to the URL with getUrlWithChannel, hand a task object to a background executor and
 * return at once. Nothing is returned to the caller; category, media id and callbackId are only
 * passed on to the task constructors. Homepage, detail, retrieval-list and search requests each
 * get a new Thread, most others go through AsyncTask.execute, whose shared serial executor runs
 * them one at a time, and the questionnaire goes through FunApplication.executeTask.
 */
package com.telvelio.dataManager;

import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.DeviceInfoUtil;

import unnamed.AccountLoginTask;
import unnamed.BalanceTask;
import unnamed.ClarityConfigTask;
import unnamed.DetailJsonTask;
import unnamed.HomeBrowseUploadTask;
import unnamed.HomePageTask;
import unnamed.LoginPicTask;
import unnamed.PayQrTask;
import unnamed.PayStateTask;
import unnamed.QuestionnaireTask;
import unnamed.RemoteDataDownloadTask;
import unnamed.RetrievalListTask;
import unnamed.RetrievalMenuTask;
import unnamed.SearchJsonTask;
import unnamed.ServerTimeTask;
import unnamed.SplashPicTask;
import unnamed.SqliteInfoUploadTask;
import unnamed.ThemeDownloadTask;
import unnamed.VipDownloadTask;

public class DownloadJson {

	/**
	 * 请求远端取得主页json
	 * @param category
	 * @param url
	 * @param callbackId
	 */
	protected  static void getDownloadHomepageJson(String category,String url, String callbackId)  {
		// A separate thread per call lets several homepage loads run in parallel, unlike the
		// requests serialized through AsyncTask.execute.
		url = getUrlWithChannel(url);
		HomePageTask taskHomePage = new HomePageTask(category, url, callbackId);
		new Thread(taskHomePage).start();
	}

	/**
	 * 	请求远端取得详情页json
	 * @param category
	 * @param url
	 * @param callbackId
	 */
	protected  static void getDownloadMediaJson(String category,String url, String callbackId) {
		url = getUrlWithChannel(url);
		DetailJsonTask taskSearch = new DetailJsonTask(category, url, callbackId);
		new Thread(taskSearch).start();
	}

	/**
	 * 请求远端取得检索页json
	 * @param category
	 * @param url
	 * @param callbackId
	 */
	public  static void getDownloadRetrievalJson(String category,String url, String callbackId)  {
		url = getUrlWithChannel(url);
		RetrievalListTask taskRetrieval = new RetrievalListTask(category, url, callbackId);
        new Thread(taskRetrieval).start();
	}
	
	public  static void getDownloadMenuJson(String category,String url, String callbackId)  {
		url = getUrlWithChannel(url);
		// Runs on AsyncTask's serial executor, so it waits behind any earlier AsyncTask.execute
		// work such as a download or upload.
		AsyncTask.execute(new RetrievalMenuTask(category, url, callbackId));
	}

	/**
	 * 请求远端取得搜索页json
	 * @param category
	 * @param url
	 * @param callbackId
	 */
	protected  static void getDownloadSearchJson(String category,String url, String callbackId)  {
		url = getUrlWithChannel(url);
		SearchJsonTask taskSearch = new SearchJsonTask(category, url, callbackId);
        new Thread(taskSearch).start();
	}
	
	/**
	 *  登录二维码json
	 */
	public static void getDownloadAccountLoginJson(String mediaId, String url, String callbackId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new LoginPicTask(mediaId, url, callbackId));
	}
	
	/**
	 *  检测登录状态
	 */
	protected static void getCheckLoginStateJson(String mediaId, String url, String callbackId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new AccountLoginTask(mediaId, url, callbackId));
	}
	
	/**
	 *  获取VIP账户信息
	 */
	public static void getAccountVIPInfo(String url, String callbackId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new PayQrTask(url, callbackId));
	}
	
	/**
	 *  手动支付后检测支付状态
	 */
	public static void getPayFromPhoneState(String url, String callbackId) {
		url = getUrlWithChannel(url);
		// The empty string fills the first constructor argument, where other tasks take a category
		// or media id.
		AsyncTask.execute(new PayStateTask("", url, callbackId));
	}
	/**
	 *  获取账户余额
	 */
	public static void getAccountBalance(String mediaId, String url, String callbackId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new BalanceTask(mediaId, url, callbackId));
	}
	/**
	 *  用户注册调查问卷
	 */
	public static void getAccountQuestionnaire(final String url) {
		// The runnable and 5000L are handed to FunApplication.executeTask; the channel parameters
		// are added inside the runnable when it runs, and the task's run is called directly on
		// that same thread.
		FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
            	String urlWithChannel = getUrlWithChannel(url);
            	
            	QuestionnaireTask task = new QuestionnaireTask(urlWithChannel);
            	task.run();
            }
        }, 5000L);
	}
	
	/**
	 *  向云查询server time
	 */
	public static void getRemoteTime(String url, String callbackId) {
		// The URL is passed unchanged, without the channel and version parameters the other
		// requests get.
		AsyncTask.execute(new ServerTimeTask("", url, callbackId));
	}
	
	/**
	 * 上传 sqlite 数据
	 */
	public static void uploadSqliteInfoToRemote() {
		// The URL comes from HttpUrl.getUploadUrl rather than from the caller, and null is passed
		// for category and callbackId.
		String url = HttpUrl.getUploadUrl();
		url = getUrlWithChannel(url);
		AsyncTask.execute(new SqliteInfoUploadTask(null, url, null));
	}
	
	/**
	 * 上传 analysis
	 */
	public static void uploadHomeBrowseHistory() {
		// Fixed report endpoint; it still gets channel and version appended.
		String url = "http://report-api.example/ocs-report/cocos/report/index";
		
		url = getUrlWithChannel(url);
		AsyncTask.execute(new HomeBrowseUploadTask(url));
	}
	
	/**
	 * 解析并下载云数据至SQLite
	 */
	public static void downloadRemoteInfoToLocalDb(String category, String url, String callbackId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new RemoteDataDownloadTask(category, url, callbackId));
	}
	
	/**
	 * 解析并下载建议码率
	 */
	public static void getGeneralSettingJson(String url) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new ClarityConfigTask(null, url, null));
	}
	
	public static void getSplashPicJson(String url) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new SplashPicTask(null, url, null));
	}
	
	public static void getVipPicJson(String url) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new VipDownloadTask(null, url, null));
	}
	
	public static void getThemeJson(String callbackId) {
		String url = HttpUrl.getThemePicurl();
		url = getUrlWithChannel(url);
		AsyncTask.execute(new ThemeDownloadTask(null, url, callbackId));
	}
	
	/**
	 * url must be non-null, since contains is called on it. With an existing query string the
	 * parameters are joined by an ampersand, otherwise a question mark starts one: /list becomes
	 * /list?channel=C&version=V and /list?page=2 becomes /list?page=2&channel=C&version=V, with C
	 * and V from DeviceInfoUtil. Values are appended without URL encoding, and a channel parameter
	 * already present is kept alongside the new one.
	 */
	static String getUrlWithChannel(String url){
		String realUrl;
		String separator;
		String channelParam;
		if(url.contains("?")) {
			separator = "&";
		}else {
			separator = "?";
		}
		channelParam = "channel=" + DeviceInfoUtil.getChannelNumber();
		realUrl = url + separator + channelParam + "&version="+DeviceInfoUtil.getAppVersionName();
		return realUrl;
	}

}

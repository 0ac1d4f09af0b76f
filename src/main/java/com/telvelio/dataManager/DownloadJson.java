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

/**
 * Starts the network requests. Every URL except the server-time one gets the channel and version
 * suffix before the task sees it. Some tasks run on a new Thread per call, others on AsyncTask's
 * shared executor.
 */
public class DownloadJson {

	/**
	 * 请求远端取得主页json
	 * @param category
	 * @param url
	 * @param mediaId
	 */
	protected  static void getDownloadHomepageJson(String category,String url, String mediaId)  {
		url = getUrlWithChannel(url);
		HomePageTask taskHomePage = new HomePageTask(category, url, mediaId);
		new Thread(taskHomePage).start();
	}

	/**
	 * 	请求远端取得详情页json
	 * @param category
	 * @param url
	 * @param mediaId
	 */
	protected  static void getDownloadMediaJson(String category,String url, String mediaId) {
		url = getUrlWithChannel(url);
		DetailJsonTask taskSearch = new DetailJsonTask(category, url, mediaId);
		new Thread(taskSearch).start();
	}

	/**
	 * 请求远端取得检索页json
	 * @param category
	 * @param url
	 * @param mediaId
	 */
	public  static void getDownloadRetrievalJson(String category,String url, String mediaId)  {
		url = getUrlWithChannel(url);
		RetrievalListTask taskRetrieval = new RetrievalListTask(category, url, mediaId);
        new Thread(taskRetrieval).start();
	}
	
	/**
	 * AsyncTask.execute uses the default serial executor, so this and the other AsyncTask requests
	 * run one after another, not in parallel.
	 */
	public  static void getDownloadMenuJson(String category,String url, String mediaId)  {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new RetrievalMenuTask(category, url, mediaId));
	}

	/**
	 * 请求远端取得搜索页json
	 * @param category
	 * @param url
	 * @param mediaId
	 */
	protected  static void getDownloadSearchJson(String category,String url, String mediaId)  {
		url = getUrlWithChannel(url);
		SearchJsonTask taskSearch = new SearchJsonTask(category, url, mediaId);
        new Thread(taskSearch).start();
	}
	
	/**
	 *  登录二维码json
	 */
	public static void getDownloadAccountLoginJson(String category, String url, String extension) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new LoginPicTask(category, url, extension));
	}
	
	/**
	 *  检测登录状态
	 */
	protected static void getCheckLoginStateJson(String klzd, String url, String index) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new AccountLoginTask(klzd, url, index));
	}
	
	/**
	 *  获取VIP账户信息
	 */
	public static void getAccountVIPInfo(String url, String mediaId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new PayQrTask(url, mediaId));
	}
	
	/**
	 *  手动支付后检测支付状态
	 */
	public static void getPayFromPhoneState(String url, String mediaId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new PayStateTask("", url, mediaId));
	}
	/**
	 *  获取账户余额
	 */
	public static void getAccountBalance(String mediaId, String url, String pullInterval) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new BalanceTask(mediaId, url, pullInterval));
	}
	/**
	 *  用户注册调查问卷
	 */
	public static void getAccountQuestionnaire(final String url) {
		// The channel suffix is added inside the runnable, so it is built when the task runs, not
		// when this method is called. 5000L is handed to executeTask together with the runnable.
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
	public static void getRemoteTime(String serverTimeFormat, String url) {
		// No channel suffix is added here, unlike every other request in this class.
		AsyncTask.execute(new ServerTimeTask("", serverTimeFormat, url));
	}
	
	/**
	 * 上传 sqlite 数据
	 */
	public static void uploadSqliteInfoToRemote() {
		String url = HttpUrl.getUploadUrl();
		url = getUrlWithChannel(url);
		AsyncTask.execute(new SqliteInfoUploadTask(null, url, null));
	}
	
	/**
	 * 上传 analysis
	 */
	public static void uploadHomeBrowseHistory() {
		String url = "http://report-api.example/ocs-report/cocos/report/index";
		
		url = getUrlWithChannel(url);
		AsyncTask.execute(new HomeBrowseUploadTask(url));
	}
	
	/**
	 * 解析并下载云数据至SQLite
	 */
	public static void downloadRemoteInfoToLocalDb(String category, String url, String mediaId) {
		url = getUrlWithChannel(url);
		AsyncTask.execute(new RemoteDataDownloadTask(category, url, mediaId));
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
	
	public static void getThemeJson(String tempName) {
		String url = HttpUrl.getThemePicurl();
		url = getUrlWithChannel(url);
		AsyncTask.execute(new ThemeDownloadTask(null, url, tempName));
	}
	
	static String getUrlWithChannel(String url){
		String realUrl;
		String param1;
		String param2;
		if(url.contains("?")) {
			param1 = "&";
		}else {
			param1 = "?";
		}
		param2 = "channel=" + DeviceInfoUtil.getChannelNumber();
		realUrl = url + param1 + param2 + "&version="+DeviceInfoUtil.getAppVersionName();
		return realUrl;
	}

}

/*
 * Exposes the Java side of a Cocos script front end as mostly static entry points. Page data
 * follows one path: a call first checks ConstantUtil's in-memory JSON caches, then falls back to
 * DownloadJson, and results reach the script through ImageDownloadHandler.returnCallbackToCocos
 * with the caller's callback string. User data (favorites, history, specials, searches) is read or
 * written through the DAO classes, and writes run as tasks on FunApplication.executeTask. Shared
 * state lives in static fields: a three-thread pool that navigation clears or pauses, read-once
 * media type, partner activity names and polling stop flags in ConstantUtil. Each polling loop
 * started here keeps running until its matching stop method sets that flag.
 */
package com.telvelio.dataManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.launcher.settings.CommonSetting;
import com.milavia.tv.player.FunVideoPlayerActivity;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.client.P2pHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AccountQuestionDialog;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PackageUtil;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppContext2;
import unnamed.DatabaseBackupTask;
import unnamed.FtpUploader;
import unnamed.HomePageTask;
import unnamed.KeyValuePair;
import unnamed.LogFileUtil;
import unnamed.DiskBasedCache;
import unnamed.FunHistoryDao;
import unnamed.PlayerLogger;
import unnamed.PlayerState;
import unnamed.RetrievalHistoryDb;
import unnamed.RetrievalMenuTask;
import unnamed.RequestQueue;
import unnamed.SharedStrings;
import unnamed.SpecialDao;
import unnamed.SqliteInfoUploadTask;
import unnamed.TextPair;
import unnamed.ThemeInfo;
import unnamed.ThreadPoolManager;

/**
 * The singleton only runs init and the private steps it calls. Every other entry point is static
 * and shares state through the static fields below, so calling one does not need getInstance
 * first.
 */
public class WebDataManager {
    static String TAG = "WebDataManager";

    /**
     * Set once by getInstance and then returned unchanged.
     */
    private static WebDataManager mInstance;

    /**
     * Created with argument 3. cocosGetMenuFilterJsonString and cocosGetMediaPageJsonString call
     * clearTasks on it, and cocosSetActivePositon calls pauseTasks on it when the index is not the
     * first screen.
     */
    public static final ThreadPoolManager mThreadPoolManager = ThreadPoolManager.newInstance(3);

    /**
     * Compared with the index in cocosSetActivePositon. An index of 1 leaves pool tasks running,
     * and any other value, such as 2, pauses them.
     */
    private static final int FIRST_SCREEN_INDEX = 1; // 首屏

    /**
     * Holds the type until the script reads it once. cocosGetMediaType returns it and resets it to
     * "none".
     */
    private static String mMediaType = "none";

    /**
     * cocosPopActivity uses this package only when this field and mPartenerActivity are both
     * non-empty. Otherwise it exits the app.
     */
    private static String mPartenerPackage = "";
    private static String mPartenerActivity = "";
    // 生成HashMap<String, String>来储存Json全局推荐串
    public static HashMap<String, String> recommendHT = new HashMap<>();

    public static boolean DEBUG = false;

    /**
     * Formats a day as an eight-digit yyyyMMdd stamp, which cocosSetHomePagePositon stores as the
     * schedule time of each browse-history entry.
     */
    static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");

    // 单例
    public static WebDataManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (mInstance == null) {
            // 同步锁
            synchronized (WebDataManager.class) {
                if (mInstance == null)
                    mInstance = new WebDataManager();
            }
        }
        return mInstance;
    }

    // 大厅初始化入口
    public void init() {
        // The first-install restore runs before any other step. The backup is only queued near the
        // end, and its task is queued with 40000L, so it does not compete with the restore at
        // startup.
        sqliteInfoRecover();

        prepareInit();

        // Requests the homepage with a null callback under the "homepage" key, which is the same
        // key cocosGetHomePageJsonString polls in ConstantUtil's cache.
        getInitHomePageJsonString();

        RetrievalMenuTask.loadRetrievalMenu();

        // 定时上传和下载
        DownloadAlarmManager.startUploadLoopAlarm();
        // Starts the upload and download loop alarms, followed by the media-cache cleanup alarm.
        DownloadAlarmManager.startDownloadLoopAlarm();

        // 启动清理媒体文件定时
        DownloadAlarmManager.startClearMediaCacheLoopAlarm();

        // The splash image is fetched only when the start tag equals 1. The theme is requested
        // with a null callback.
        sqliteInfoBackup();

        // 闪屏开启则下载闪屏图
        if (ConstantUtil.getStartApkTag() == 1)
            downloadSplashPic();

        // VIP背景图的下载
        downloadVipPic();

        //新主题功能json的网络加载
        cocosGetThemeJson(null);
    }

    /**
     * 初始化之前做了一些准备工作
     */
    private void prepareInit() {
        // Fetches the questionnaire only when AccountQuestionnaire asks for it. The version name
        // is stored in ConstantUtil and also substituted into the questionnaire URL format.
        if (AccountQuestionnaire.shouldGetQuestionJson()) {
            try {
                String version = getVersionName(); //获取版本号
                ConstantUtil.setVersion(version);
                String questionUrl = String.format(HttpUrl.getQuestionnaireUrl(), version);
                DownloadJson.getAccountQuestionnaire(questionUrl);  //初始化问卷调查的问题
            } catch (Exception e){
                // Any failure here, including a missing package entry from getVersionName, is
                // printed, and init goes on without the questionnaire.
                e.printStackTrace();
            }
        }

        // Clears the cached path files on every start. The Comp folder is emptied only when its
        // volume lacks free space.
        DiskBasedCache.deleteCachedPathFiles();

        // 磁盘空间不足时，删除Comp文件夹内的内容
        if(!IntelligentPagePicStrategy.isEnoughFreeSpace(ConstantUtil.getCompPath())){
            // deleteFileTree removes files only. The Comp directory and its subdirectories stay in
            // place, so the path still exists for later writes.
            deleteFileTree(new File(ConstantUtil.getCompPath()));
        }

    }

    /**
     * Reads the versionName of this app's own package, with flags 0. NameNotFoundException
     * propagates to prepareInit, which catches it.
     */
    private static String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = FunApplication.getInstance().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                FunApplication.getInstance().getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Recurses depth first. A plain file is deleted, and a directory has each child visited. A
     * null listing (an I/O error), an empty directory or a path that does not exist does nothing.
     */
    private void deleteFileTree(File rootFile){
        if (rootFile.isFile()) {
            rootFile.delete();
        } else if (rootFile.isDirectory()) {
            File[] subFiles = rootFile.listFiles();
            if ((subFiles != null) && (subFiles.length != 0))
                for (int i = 0; i < subFiles.length; i++)
                    deleteFileTree(subFiles[i]);
        }
    }

    /**
     * 获取全局下载文件的存储路径
     */
    public static String getGlobalWriteFilePath() {
        // Picks the download folder: external storage plus "/funtv/fun_download/" when LogFileUtil
        // reports the card writable, and otherwise the app's files directory. The path always ends
        // in "/", so appending ".nomedia" names a file inside the folder.
        Context context = FunApplication.getInstance();

        String writeFilePath;

        File sdcardDir = null;
        boolean sdCardExist = LogFileUtil.isSdCardWritable();
        if (sdCardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }

        if (sdcardDir != null) {
            writeFilePath = sdcardDir.getPath() + "/funtv/fun_download/";
        } else {
            writeFilePath = getWriteFilePathWithoutSdcard(context);
        }

        File dir = new File(writeFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Second chance. If mkdirs on the external path failed, the method switches to the
        // internal path and creates that instead, so the return value names a directory it has
        // tried to create.
        if (!dir.exists()) {
            writeFilePath = getWriteFilePathWithoutSdcard(context);
            dir = new File(writeFilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // An empty ".nomedia" file tells the Android media scanner to skip this folder, for
        // example "<external>/funtv/fun_download/.nomedia". A failure to create it is only
        // printed.
        String nomediaPath = writeFilePath + ".nomedia";
        File nomediaFile = new File(nomediaPath);
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writeFilePath;
    }

    private static String getWriteFilePathWithoutSdcard(Context context) {
        String _writeFilePath;
        // Falls back to a fixed data path for the package when getFilesDir returns null. The
        // "/fun_download/" suffix keeps the trailing slash contract.
        if (context.getFilesDir() != null) {
            _writeFilePath = context.getFilesDir().getPath() + "/fun_download/";
        } else {
            _writeFilePath = "/data/data/com.milavia.tv" + "/fun_download/";
        }
        return _writeFilePath;
    }

    /**
     * 获取大厅首页字符串
     */
    private void getInitHomePageJsonString() {
        String homepageUrl = HttpUrl.getHomePageRequestUrl();
        DownloadJson.getDownloadHomepageJson("homepage", homepageUrl, null);
    }

    /**
     * 下载闪屏图片
     */
    private void downloadSplashPic() {
        // Called from init only when the start tag is 1.
        DownloadJson.getSplashPicJson(HttpUrl.getSplashPicUrl());
    }

    //获取VIP背景的下载
    private void downloadVipPic() {
        DownloadJson.getVipPicJson(HttpUrl.getVippicurl());
    }

    /// 获取大厅首页数据
    public static void cocosGetHomePageJsonString(final String callbackStr) {
        // Runs on its own thread because the wait below blocks. The method returns to the script
        // at once, and the result arrives later through callbackStr.
        new Thread(new Runnable() {
            @Override
            public void run() {

                /// 一、先获取本地是否有首页缓存
                String jsonStr = ConstantUtil.getCacheJson("homepage");

                /// 二、计数器
                int time = 0;

                /// 三、如果cache存在的homepage,则判断结束
                while (jsonStr == null && !ConstantUtil.isShowedHomePage()) {

                    new StringBuilder("time:").append(time);

                    jsonStr = ConstantUtil.getCacheJson("homepage");
                    if (jsonStr != null)
                        break;

                    // 等待200毫秒后重试
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    time++;

                    // 等待次数用完后，从SharedPreferences取一次首页数据，如果没有，则显示默认首页
                    if (time > 25) {
                        String homepageJson = FuntvSharedPreferences.getInstance().getFromSharePreference("homepageJson");
                        // The fallback needs a stored "homepageJson" that is neither empty nor the
                        // "empty" marker and a non-null callback. Otherwise the bundled asset
                        // homepage is shown. Either way the method returns without requesting the
                        // network.
                        if (!TextUtils.isEmpty(homepageJson) && !"empty".equals(homepageJson) && callbackStr != null) {
                            ImageDownloadHandler.returnCallbackToCocos(homepageJson, callbackStr);
                            //呼应最上面的ConstantUtil.isShowedHomePage()方法。这里二者对应上！
                            ConstantUtil.setShowedHomepage(true);
                        } else
                            cocosShowDefaultHomePageView();
                        return;
                    }
                }

                // 2、 本地有首页缓存,则直接返回
                if (!TextUtils.isEmpty(jsonStr) && !"empty".equals(jsonStr) && callbackStr != null) {
                    ImageDownloadHandler.returnCallbackToCocos(jsonStr, callbackStr);
                    ConstantUtil.setShowedHomepage(true);
                }
                // 3、否则重新请求首页数据
                else {
                    String url = HttpUrl.getHomePageRequestUrl();
                    DownloadJson.getDownloadHomepageJson("homepage", url, callbackStr);
                }
            }
        }).start();
    }

    /**
     * 大厅二级页入口
     */
    public static void cocosGetMenuFilterJsonString(String filterUrl, final String callbackStr) {
        // Clears pending pool tasks first, so work queued for the page being left does not delay
        // this one. The category string derived from the URL is the cache key for everything
        // below.
        mThreadPoolManager.clearTasks();
        //根据URL得到category
        String category = StringTools.getCategoryByParseFilterUrl(filterUrl);

        // 不是员工精选或专题精选时，记录当前filterUrl
        if (callbackStr != null && !category.startsWith("staff") && !category.startsWith("special")) {
            IntelligentPagePicStrategy.setFilterUrl(filterUrl);
        }

        String menuFilterJsonStr = ConstantUtil.getCacheJson(category);
        // 如果cache存在的URL，则直接返回。
        if (menuFilterJsonStr != null && callbackStr != null) {
            new StringBuilder("tab 已经加载好:").append(category);
            //结合mediaList 展示UI信息。
            ImageDownloadHandler.returnCallbackToCocos(menuFilterJsonStr, callbackStr);
            ImageDownloadHandler.preDownloadSpecifyPic(category);
            // 预加载二级页面管理的Json
            if (IntelligentPagePicStrategy.shouldPreloadTabJson(filterUrl)) {
                //根据category获取tab列表
                List<String> tabList = PreloadRetrievalJson.getInstance().getTabUrls(category);
                // A category with no tab list returns here and skips the preloading.
                if (tabList == null)
                    return;
                for (int index = 0; index < tabList.size(); index++) {
                    String tabUrl = tabList.get(index);
                    String tab = StringTools.getCategoryByParseFilterUrl(tabUrl);
                    // Each sibling tab is requested without a callback only if it is neither
                    // cached nor already loading. It is then marked as loading, so a later call
                    // for that tab registers its callback instead of sending a second request.
                    if (ConstantUtil.getCacheJson(tab) == null && !PreloadRetrievalJson.getInstance().isLoading(tab)) {
                        new StringBuilder("webdataManager预加载tab:").append(tab);
                        DownloadJson.getDownloadRetrievalJson(tab, tabUrl, null);
                        PreloadRetrievalJson.getInstance().addLoadingCategory(tab);
                    }
                }
            }
        }
        // 如果该category正在加载中，则登记回调函数，加载完成后再返回。
        else if (callbackStr != null && PreloadRetrievalJson.getInstance().isLoading(category)) {
            new StringBuilder("正在加载category:").append(category);
            PreloadRetrievalJson.getInstance().addMatchCallback(category, callbackStr);
        }
        // 如果cache不存在，而且没有加载中的URL，则直接重新加载URL
        else if (menuFilterJsonStr == null) {
            DownloadJson.getDownloadRetrievalJson(category, filterUrl, callbackStr);
        }
    }

    /**
     * 大厅三级媒资页入口
     * @param downloadDetailUrl
     * @param orign
     * @param callbackStr
     */
    public static void cocosGetMediaPageJsonString(String downloadDetailUrl, String orign, final String callbackStr) {
        // A null URL does nothing. The detail cache is keyed by the media id taken from the URL,
        // so the same id under a different URL still hits the cache.
        if (downloadDetailUrl != null) {
            mThreadPoolManager.clearTasks();
            String mediaId = IntelligentPagePicStrategy.getMediaIdByDetailUrl(downloadDetailUrl);
            String mediaPageJson = ConstantUtil.getCacheDetailJson(mediaId);
            // A null callback always skips the cache and downloads. For example, with account id
            // 42 an obrilor URL ".../media/7" is requested as ".../media/7?accountid=42".
            if (mediaPageJson != null && callbackStr != null) {
                ImageDownloadHandler.returnCallbackToCocos(mediaPageJson, callbackStr);
            }else {
                // The account id is appended with "?", so the detail URL must not already carry a
                // query string. Only obrilor detail pages get it, and only when an account is
                // stored.
                if (!DiskBasedCache.isAccountTableEmpty() && "obrilor".equals(orign)){
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(downloadDetailUrl);
                    buffer.append("?accountid=");
                    buffer.append(DiskBasedCache.getAccountId());
                    downloadDetailUrl = buffer.toString();
                }
                DownloadJson.getDownloadMediaJson(mediaId,downloadDetailUrl, callbackStr);
            }
        }
    }

    /**
     * 大厅媒资综合页面
     * @param sid
     * @param orign
     * @param callbackStr
     */
    public static void cocosGetTotalMediaPageJsonString(String sid, String orign, final String callbackStr) {
        // A null sid does nothing. The total-detail cache is keyed by sid alone, whatever the
        // origin.
        if (sid != null) {
            String totalMediaPageJson = ConstantUtil.getCacheTotalDetailJson(sid);

            if (totalMediaPageJson != null && callbackStr != null) {
                ImageDownloadHandler.returnCallbackToCocos(totalMediaPageJson, callbackStr);
            }else{
                // Example: sid "abc" with origin "sohu" builds ".../subject/abc?origin=sohu". With
                // any other origin and a stored account 42, the URL becomes
                // ".../subject/abc?accountid=42". The download passes a null media id.
                String urlStr = null;
                // "sohu" maps to case 1. Any other origin, including null, takes the obrilor
                // branch through default. Only the obrilor URL gets the account id.
                switch ("sohu".equals(orign) ? 1 : 0) {
                    case 0: // funshion综合页
                    default:
                        urlStr = "http://api.video.example/api/v2/subject/" + sid;
                        if (!DiskBasedCache.isAccountTableEmpty()){
                            StringBuilder buffer = new StringBuilder();
                            buffer.append(urlStr);
                            buffer.append("?accountid=");
                            buffer.append(DiskBasedCache.getAccountId());
                            urlStr = buffer.toString();
                        }
                        break;

                    case 1: // sohu综合页
                        urlStr = String.format(
                                "http://api.video.example/api/v2/subject/%s?origin=sohu", sid);
                        break;
                }

                DownloadJson.getDownloadMediaJson(null,urlStr, callbackStr);
            }
        }
    }

    /**
     * 大厅焦点图Toast
     */
    public static void cocosShowToast(final String toastStr, final int duration) {
        // A fresh thread prepares its own Looper so the toast call can run off the main thread.
        // The app activity must be an AppActivity for the cast to succeed.
        Thread toastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Activity activity = null;
                activity = FunApplication.getInstance().getAppActivity();
                ((AppActivity) activity).showToastView(toastStr, duration);
                // loop() keeps this thread servicing its message queue after showToastView
                // returns.
                Looper.loop();
            }
        });
        toastThread.start();
    }

    /**
     * Same as the three-argument form with a null md5. The lookup runs on the shared executor, and
     * the picture name goes back through the callback.
     */
    public static void cocosGetSavedPicPNameByURL(final String url, final String callback) {
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                ImageDownloadHandler.getSavedPicPNameByURL(url, null, callback);
            }
        };
        FunApplication.getInstance().executeTask(downloadRunnable);
    }

    public static void cocosGetSavedPicPNameByURL(final String url, final String md5, final String callback) {
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                ImageDownloadHandler.getSavedPicPNameByURL(url, md5, callback);
            }
        };
        FunApplication.getInstance().executeTask(downloadRunnable);
    }

    /**
     * 新主题功能json的网络加载
     */
    public static void cocosGetThemeJson(final String callback){
        // A stored theme is answered immediately and then refreshed from the network with a null
        // callback, so the script gets a single reply. With nothing stored, the network request
        // carries the callback itself.
        Runnable getThemeRunnable = new Runnable() {
            @Override
            public void run() {

                String themeStr = FuntvSharedPreferences.getInstance().getFromSharePreference("theme");

                if (!"empty".equals(themeStr)){
                    /*将从Share里得到的themeStr转化成JSONObject，再使用toJSONString方法转字符串传到JS层*/
                    String themeStr2Js = JSON.toJSONString(JSON.parseObject(themeStr), SerializerFeature.BrowserCompatible);
                    ImageDownloadHandler.returnCallbackToCocos(themeStr2Js, callback);
                    DownloadJson.getThemeJson(null);
                }else{
                    DownloadJson.getThemeJson(callback);
                }
            }
        };
        FunApplication.getInstance().executeTask(getThemeRunnable);
    }

    /**
     * 综合检索Page,JS TaskScene里通过AppActivity
     */
    public static void cocosGetSearchMediaListJsonString(String searchUrl, String callbackStr) {
        // Search results share the "search" category key with DownloadJson.
        DownloadJson.getDownloadSearchJson("search", searchUrl, callbackStr);
    }

    /**
     * 热搜Page,JS TaskScene里通过AppActivity
     */
    public static void cocosGetHotSearchJsonString(int num, String callbackStr) {
        // The requested count fills the hot-search URL format, for example a num of 10.
        String hotSearchUrl = String.format(HttpUrl.getHotSearchUrl(), num);
        DownloadJson.getDownloadSearchJson("hotSearch", hotSearchUrl, callbackStr);
    }

    /**
     * 大厅Home 焦点图是否为空，
     */
    public static String cocosGetHomepageState() {
        // Returns "undefine" until init has finished. After that it returns "favorite_history" if
        // any of the five sources has records for the current user, and "empty" otherwise.
        if (!ConstantUtil.isInitFinished())
            return "undefine";
        String accountId = FunHistoryDao.getUserId();
        if (FunHistoryDao.hasHistory(accountId) || DiskBasedCache.hasFavorites(accountId) || SpecialDao.hasRecords(accountId)
                || RetrievalHistoryDb.hasRecords(accountId) || LocalAppsHelper.isTableExist()) {
            return "favorite_history";
        }
        return "empty";
    }

    /**
     * 设置当前生效栏目及其起始位置
     */
    public static void cocosSetActivePositon(final String filterUrl, final int index) {
        // Runs on the executor. Leaving the first screen pauses pool tasks before the active
        // category and start position change, and then picture pre-download restarts from the new
        // position.
        Runnable positionRunnable = new Runnable() {
            @Override
            public void run() {
                String category = StringTools.getCategoryByParseFilterUrl(filterUrl);
                if (index != FIRST_SCREEN_INDEX)
                    mThreadPoolManager.pauseTasks();
                IntelligentPagePicStrategy.setActiveCategory(category);
                IntelligentPagePicStrategy.setActiveScreenStartPos(index);
                IntelligentPagePicStrategy.restartPreDownloadPic();
            }
        };
        FunApplication.getInstance().executeTask(positionRunnable);
    }

    /**
     * 获取大厅菜单栏关键词Json字符串
     */
	public static String cocosGetMenuKeyJsonString() {
		// Prefers the "menuKey" stored in preferences and falls back to the bundled
		// res/menukey.json. If the asset cannot be read, the method returns null.
		String jsonString = null;
        String localJsonString = FuntvSharedPreferences.getInstance().getFromSharePreference("menuKey");
        if (!"empty".equals(localJsonString)){
            jsonString = localJsonString;
        }else{

            InputStream is = null;
            AssetManager assetManager = FunApplication.getInstance().getAssets();
            try {
                is = assetManager.open("res/menukey.json");
                jsonString = StringTools.inputStream2UTF8_String(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the asset stream whether or not the read succeeded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonString;
    }

    /**
     * 大厅首页栏目下拉加载更多,置位+记录已读功能
     */
    public static void cocosSetHomePagePositon(final String row_code, final int index) {
        // Records as browsed the items the row exposes from index on: 3 for "hot_variety" and 5
        // for any other row. Example: index 4 on a row of 6 items visits j = 4 to 8, but only
        // items 4 and 5 pass the length check.
        Runnable positionRunnable = new Runnable() {
            @Override
            public void run() {
                NewHomePageStructure homePage = HomePageTask.getHomePage();
                if (homePage != null) {
                    Row[] rows = homePage.getRows();
                    if (rows != null) {
                        for (int i = 0; i < rows.length; i++) {
                            Row row = rows[i];
                            if (row.getRow_code().equals(row_code)) {
                                int count = "hot_variety".equals(row_code)?3:5;
                                Media_item[] items = row.getItems();
                                for (int j = index; j < index+count; j++) {
                                    if (j < items.length) {
                                        String mediaId = items[j].getMediaid();
                                        // Each saved entry uses the current time from FunDateTimer
                                        // formatted as yyyyMMdd. Entries with empty media ids are
                                        // skipped.
                                        String scheduleTime = mDateFormat.format(FunDateTimer.getInstance(FunApplication.getInstance()).getCurrentTimeMillis());
                                        String.format("rowCode=%s, mediaId=%s, time=%s", row_code, mediaId, scheduleTime);
                                        if (!TextUtils.isEmpty(mediaId))
                                            DiskBasedCache.saveBrowseHistory(row_code, mediaId, scheduleTime);
                                    }
                                }
                                // Stops at the first row whose code matches, so duplicate row
                                // codes only record the first.
                                break;
                            }
                        }
                    }
                }
            }
        };
        FunApplication.getInstance().executeTask(positionRunnable);

        // The row code reaches the runnable as the new thread's name. Rows named "history" or
        // "search" are skipped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String threadName = Thread.currentThread().getName();
                if (threadName != null && !"history".equals(threadName) && !"search".equals(threadName)) {
                    // Index 0 warms the row's retrieval page if it is not cached. Any other index
                    // pre-downloads media JSON for the row at that index.
                    if (index == 0) {
                        String url = HomePageHandler.getHomeCategoryRetrievalUrl(threadName);
                        if (url != null)
                            cocosGetRetrievalPageJsonString(url);
                    } else
                        HomePageHandler.preDownloadMediaJson(threadName, index);
                }
            }
        }, row_code);
        thread.start();
    }

    static void cocosGetRetrievalPageJsonString(String retrievalUrl) {
        // Requests the category without a callback, only when it is not already cached.
        String category = StringTools.getCategoryByParseFilterUrl(retrievalUrl);
        String retrievalJson = ConstantUtil.getCacheJson(category);
        if (retrievalJson == null) {
            DownloadJson.getDownloadRetrievalJson(category, retrievalUrl, null);
        }
    }

    /**
     * 电影预加载Task启动+清晰度切换时调用。
     */
    public static void cocosPreloadTask(String fspUrl, String claritySelected, final int point) {
        String.format("cocosPreloadTask() fspUrl=%s, clartityName=%s, position= %d", fspUrl, claritySelected, point);
        // The mn field is used as the title for the P2P task and in the log line. The task for the
        // hash of this fsp URL is deleted before a new one starts, so repeated calls for the same
        // video do not stack tasks.
        String mn = DiskBasedCache.extractMnField(fspUrl);
        // 删除上一个Task。
        String prevHashId = P2PUtils.getP2PHashIdByFspurl(fspUrl);
        P2pHelper.getInstance(FunApplication.getInstance().getApplicationContext()).deletePrevTaskBefore(prevHashId);
        // Completes the fsp fields with null extra arguments before handing the URL to the P2P
        // helper.
        String playUrl = DiskBasedCache.completeFspFields(fspUrl, null, null);

        PlayerLogger.log("开始预加载视频《 " + mn + "》，从位置" + point + "秒开始加载");
        // 启动预加载Task
        P2pHelper.getInstance(FunApplication.getInstance().getApplicationContext()).executeP2pPlay(playUrl, null, mn, claritySelected);
        // The seek happens only for a positive point, which is in seconds according to the log
        // line. A point of 0 plays from the start.
        if (point > 0)
            P2pHelper.getInstance(FunApplication.getInstance().getApplicationContext()).seekToPostion(point);
    }

    /**
     * 电影预加载停止Task启动。
     */
    public static void cocosStopPreloadTask() {
        PlayerLogger.log("停止预加载");
        // Stops whichever task P2PSeekTo recorded last, not one chosen by the caller.
        FSP2P.getInstance(FunApplication.getInstance().getApplicationContext()).p2pStopTask(P2PSeekTo.getInstance().getmLatestHashId());
    }


    /**
     * 保存用户收藏媒资
     */
    public static void cocosSaveFavoriteMedia(final String mediaid, final String name_cn, final String type, final String picUrl, final String origin) {
        // The upload is queued after the insert on the same task, so it runs once the favorite has
        // been added.
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                DiskBasedCache.addFavorite(mediaid, name_cn, type, picUrl, origin);
                SqliteInfoUploadTask.uploadSqliteInfo();
            }
        });
    }

    /**
     * 删除用户收藏的媒资
     */
    public static void cocosRemoveFavoriteMedia(final String mediaid, final String origin) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                DiskBasedCache.removeFavorite(mediaid, origin);
            }
        });
    }

    /**
     * 是否收藏
     */
    public static boolean cocosHasFavorited(String specialId, String mediaId, String releaseDate) {
        // Runs synchronously on the calling thread, unlike the write methods around it.
        return DiskBasedCache.checkFavorite(specialId, mediaId, releaseDate);
    }

    /**
     * 收藏夹电影信息
     */
    public static void cocosGetFavoriteMovieInfo(final String callback) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // The DAO JSON is parsed and re-serialized with BrowserCompatible before it goes
                // to the script. The same string then drives picture preloading for the listed
                // items.
                String movies = DiskBasedCache.getMovieFavoritesJson();
                String movieStr = JSON.toJSONString(JSON.parseObject(movies), SerializerFeature.BrowserCompatible);
                ImageDownloadHandler.returnCallbackToCocos(movieStr, callback);
                IntelligentPagePicStrategy.preloadFavoriteOrHistoryPic(movieStr);
            }
        });
    }

    /**
     * 收藏夹综艺、电视剧
     */
    public static void cocosGetFavoriteTvInfo(final String callback) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                String tvs = DiskBasedCache.getNonMovieFavoritesJson();
                String tvStr = JSON.toJSONString(JSON.parseObject(tvs), SerializerFeature.BrowserCompatible);
                ImageDownloadHandler.returnCallbackToCocos(tvStr, callback);
                IntelligentPagePicStrategy.preloadFavoriteOrHistoryPic(tvStr);
            }
        });
    }

    /**
     * Clears only the movie favorites. cocosClearFavoriteTV clears the other types.
     */
    public static void cocosClearFavoriteMovie() {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                DiskBasedCache.deleteMovieFavorites();
            }
        });
    }

    public static void cocosClearFavoriteTV() {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                DiskBasedCache.deleteNonMovieFavorites();
            }
        });
    }

    /**
     * js根据mediaId, releaseDate获取数据。使用在JS TaskScene.
     */
    public static String cocosGetHistoryInfoByMediaId(String accountId, String mediaId, int position, int duration) {
        // Synchronous; position and duration are passed through to the DAO to build the progress
        // JSON.
        return FunHistoryDao.getWatchProgressJson(accountId, mediaId, position, duration);
    }

    /**
     * 大厅二级页：历史影片信息
     */
    public static void cocosGetUserHistoryMediaInfo(final String callback) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Same parse, re-serialize and preload sequence as the favorite lists.
                String history = FunHistoryDao.getHistoryJson();

                String historyStr = JSON.toJSONString(JSON.parseObject(history), SerializerFeature.BrowserCompatible);
                ImageDownloadHandler.returnCallbackToCocos(historyStr, callback);
                IntelligentPagePicStrategy.preloadFavoriteOrHistoryPic(historyStr);
            }
        });
    }

    /**
     * 清楚用户历史媒资信息
     */
    public static void cocosClearHistoryMedia() {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                FunHistoryDao.markAllDeleted();
            }
        });
    }

    /**
     * 删除历史媒资
     */
    public static void cocosRemoveHistoryInfoByMediaId(final String mediaId, final String origin) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                FunHistoryDao.deleteHistory(mediaId, origin);
            }
        });
    }

    /**
     * js存储用户历史检索信息，taskScene调用。
     */
    public static void cocosSaveRetrievalHistory(String menuCategory, String categoryName) {
        // The two-argument form saves with forced set to false.
        cocosSaveRetrievalHistory(menuCategory, categoryName, false);
    }

    /**
     * 保存用户历史检索信息
     */
    public static void cocosSaveRetrievalHistory(final String retrievalStr, final String tabName, final boolean forced) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Saves first and then queues the upload, on one task.
                RetrievalHistoryDb.saveRetrieval(retrievalStr, tabName, forced);
                SqliteInfoUploadTask.uploadSqliteInfo();
            }
        });
    }

    /**
     * js获取用户历史检索信息，taskScene调用。
     */
    public static String cocosGetRetrievalHistory() {
        // Returns up to the "[0,20]" range of retrieval history ordered by frequency,
        // synchronously.
        return RetrievalHistoryDb.historyByFrequency("[0,20]");
    }

    /**
     * 清除 历史检索记录
     */
    public static void cocosClearRetrievalHistory() {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                RetrievalHistoryDb.markAllDeleted();
            }
        });
    }

    /**
     * 根据columnIndex删除检索历史记录
     */
    public static void cocosRemoveRetrievalHsitory(final String columnIndex) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                RetrievalHistoryDb.markDeletedByMediaId(columnIndex);
            }
        });
    }

    /**
     * 删除某条检索历史记录
     */
    public static void cocosRemoveRetrievalHsitoryByStyle(final String retrievalCondition) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                RetrievalHistoryDb.markDeletedByQuery(retrievalCondition);
            }
        });
    }

    /**
     * TaskSearchSceneNew js存储历史搜索信息
     */
    public static void cocosSaveSearchHistory(final String searchrecord) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Inserts or updates the search record, then queues the upload.
                RequestQueue.insertOrUpdateRecord(searchrecord);
                SqliteInfoUploadTask.uploadSqliteInfo();
            }
        });
    }

    /**
     * TaskSearchSceneNew js获取历史搜索信息
     */
    public static String cocosGetSearchHistory() {
        // Same "[0,20]" range convention as the retrieval history.
        return RequestQueue.searchToJson("[0,20]");
    }

    /**
     * 根据type和id删除搜索历史记录
     */
    public static void cocosRemoveSearchHistoryById(final String type, final String id) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                RequestQueue.deleteRecord(type, id);
            }
        });
    }

    /**
     * 二级页：用户历史+收藏媒资信合并. 使用在JS TaskScene。
     */
    public static String cocosGetUserHistoryAndFavorityMedia() {
        // Each source is limited to the "[0,15]" range. Favorites are built with the media parsed
        // from the history page passed in as well.
        String limitation = "[0,15]";

        String history = FunHistoryDao.getHistoryPageJson(limitation);

        String favorite = DiskBasedCache.getFavoritesPageJson(Media.parseFromRemoteJSON(history), limitation);

        String special = SpecialDao.getHistoryPage(limitation);
        int searchsum = RetrievalHistoryDb.countRecords();
        String search;
        // Ten or more retrieval records show the latest three ("[0,3]"). Fewer records show only
        // one ("[0,1]").
        if (searchsum >= 10) {
            search = RetrievalHistoryDb.historyByTime("[0,3]");
        } else {
            search = RetrievalHistoryDb.historyByTime("[0,1]");
        }

        // Null when the favorite setting is off. Media.combainJson receives it as is.
        String application = getApplicationHistoryJson();

        // The index list is built up in order: history, favorites, specials and then searches. The
        // application entries go into a separate list.
        List<Integer> before = new ArrayList<Integer>();
        before = Media.combainMediaListFromRemoteJSON(history, before);
        before = Media.combainMediaListFromRemoteJSON(favorite, before);
        before = Media.combainMediaListFromRemoteJSON(special, before);
        before = Media.combainMediaListFromRemoteJSON(search, before);

        List<Integer> appList = Media.combainMediaListFromRemoteJSON(application, before);

        // Only appList is sorted. successorList starts from before, which combainJson receives
        // unsorted.
        Collections.sort(appList, new Media.MediaComparator());

        List<Integer> successorList = before;
        // The mask is true when the non-application sources contributed at least one entry. The
        // list is then cut with Media.subList(…, 0, 14) once it holds more than 14 entries.
        boolean mask = before.size() > 0;

        if (successorList.size() > 14) {
            successorList = Media.subList(successorList, 0, 14);
        }

        String result = Media.combainJson(history, favorite, search, special, application, successorList, mask);
        return result;
    }

    /**
     * 获取应用历史记录信息
     */
    public static String getApplicationHistoryJson() {
        // Returns null when the favorite setting is off. Otherwise it returns a JSON object whose
        // "items" holds every app history entry.
        boolean favoriteEnabled = CommonSetting.getFavoriteStatus();
        String resultStr = null;
        JSONObject jsonObject = new JSONObject(); // 构建JSON对象
        if (favoriteEnabled) {
            try {
                String jsonStr = LocalAppsHelper.getAllAppsHistoryInternal().toString();
                JSONArray all = new JSONArray(jsonStr);
                int length = all.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = all.getJSONObject(i);
                    // "date" holds milliseconds and is divided by 1000 into whole seconds, for
                    // example "12345678" becomes 12345. Each item is also tagged with a style and
                    // an action type.
                    item.put("operation_time", Long.parseLong(item.getString("date")) / 1000);// 将毫秒转化为秒
                    item.put("item_style", "application_history");// 添加stytle字段为application_history类
                    item.put("action_type", "@application");
                }
                jsonObject.put("items", all);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            resultStr = jsonObject.toString();
        }
        return resultStr;
    }

    /**
     * 专题收藏信息保存到数据表taskscene
     */
    public static void cocosSaveSpecialInfo(final String special_id, final String name_cn, final String picUrl) {
        // Saves the special and then queues the upload. Removing or clearing a special does not
        // queue an upload.
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                SpecialDao.saveSpecial(special_id, name_cn, picUrl);
                SqliteInfoUploadTask.uploadSqliteInfo();
            }
        });
    }

    public static void cocosRemoveSpecialInfo(final String specialId) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                SpecialDao.deleteSpecial(specialId);
            }
        });
    }

    public static void cocosClearSpecialFavorite() {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                SpecialDao.markAllDeleted();
            }
        });
    }

    /**
     * 专题收藏信息对比
     */
    public static String cocosQuerySpecialInfo(String specialId) {
        // Synchronous lookup of one special record by id.
        String info = SpecialDao.getSpecialRecord(specialId);

        return info;
    }

    /**
     * 处理JS TaskScene时的调用,请求JSON数据，回调传递到JS.
     */
    public static void cocosGetSpecialInfo(final String callback) {
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Same parse, re-serialize and preload sequence as the favorite lists.
                String infoList = SpecialDao.getAllHistoryJson();

                String infoStr = JSON.toJSONString(JSON.parseObject(infoList), SerializerFeature.BrowserCompatible);
                ImageDownloadHandler.returnCallbackToCocos(infoStr, callback);
                IntelligentPagePicStrategy.preloadFavoriteOrHistoryPic(infoStr);
            }
        });
    }

    /**
     * 获取个人中心的帐号信息
     */
    public static void cocosGetLoginJsonStringInPersonalCenter(final String callbackStr) {
        // Without a stored account, the method fetches login QR data from a URL stamped with the
        // current time. With an account, it fetches VIP info using the stored account id and SSO
        // token.
        if (DiskBasedCache.isAccountTableEmpty()) {
            DownloadJson.getDownloadAccountLoginJson(null, String.format(HttpUrl.getAccountLoginFromPersonalCenterUrl(), System.currentTimeMillis()), callbackStr);
        } else {
            DownloadJson.getAccountVIPInfo(String.format(HttpUrl.getAccountVIPInfoUrl(), DiskBasedCache.getAccountId(), DiskBasedCache.getSsoToken()), callbackStr);
        }
    }

    /**
     * 三级媒资页面获取二维码后，每隔6秒http请求,判断是否登录成功。
     */
    public static void cocosGetAccountLoginState(final String mediaId, final String callback) {
        // The stop flag is cleared before the task starts, so a dismiss that arrived earlier does
        // not end the new loop at once.
        ConstantUtil.setStopCheckLoginState(false);
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Checks the flag, sends a request and then sleeps 6 s, so the first check is
                // immediate. The loop runs until cocosDismissLoginQRCode sets the flag, and the
                // "_" parameter gives each request a distinct URL.
                while (!ConstantUtil.isStopCheckLoginState()) {
                    new StringBuilder("CheckLoginState:").append(mediaId);
                    String checkLoginStateUrl = ConstantUtil.getCheckLoginStateUrl() + "?qrcode=" + ConstantUtil.getLoginQrcode() + "&_=" + System.currentTimeMillis();
                    DownloadJson.getCheckLoginStateJson(mediaId, checkLoginStateUrl, callback);
                    try {
                        Thread.currentThread().sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets the flag read by the login-state loop. The loop notices it at its next check, after the
     * current sleep.
     */
    public static void cocosDismissLoginQRCode(){
        ConstantUtil.setStopCheckLoginState(true);
   }


    /**
     * 购买影片时直接调用查询余额http，如果余额不足，调用获取二维码.获取余额成功后购买影片http，如果购买不成功，调用获取二维码
     */
    public static void cocosBuyMedia(String mediaid, int vipTgaId, final String callbackStr) {
        // The VIP tag and background picture are set before any account check, so both are set
        // whichever branch runs next.
        ConstantUtil.setVipTag(vipTgaId);
        ImageDownloadHandler.loadVipBackgroundPic(vipTgaId);
        // Without an account there are three cases. With a callback and a cached QR for this
        // media, the cached QR is returned and the cache cleared. With no cached QR, the login QR
        // is requested with the given callback, even an empty one. An empty callback with a cached
        // QR does nothing.
        if (DiskBasedCache.isAccountTableEmpty()) {
            if (callbackStr.length() != 0 || ConstantUtil.getMediaQRcodeJson(mediaid) == null) {
                if (callbackStr.length() != 0 && ConstantUtil.getMediaQRcodeJson(mediaid) != null) {
                    ImageDownloadHandler.returnCallbackToCocos(ConstantUtil.getMediaQRcodeJson(mediaid), callbackStr);
                    ConstantUtil.clearMediaQRcodeJson();
                } else {
                    DownloadJson.getDownloadAccountLoginJson(mediaid, String.format(HttpUrl.getAccountLoginFromPersonalCenterUrl(), System.currentTimeMillis()), callbackStr);
                }
            }
        } else {
            // With an account, the balance check runs only for a non-empty callback. The
            // credentials array supplies elements 0 and 1 for the URL.
            if (callbackStr.length() != 0) {
                String[] accountArr = DiskBasedCache.getAccountCredentials();
                DownloadJson.getAccountBalance(mediaid, String.format(HttpUrl.getCheckAccountBalanceUrl(), accountArr[0], mediaid, accountArr[1]), callbackStr);
            }
        }
    }

    /**
     * 获取二维码后，每隔10秒http请求,判断是否购买成功。
     */
    public static void cocosCheckPayState(final String mediaid, final String callback) {
        // Clears the stop flag, then polls on the executor until cocosStopCheckPayState sets it.
        ConstantUtil.setStopCheckPayState(false);
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Sleeps before each request, so the first query goes out after 10 s. A stop that
                // arrives during the sleep still allows one more request.
                while (!ConstantUtil.isStopCheckPayState()) {
                    new StringBuilder("CheckPayState:").append(mediaid);
                    try {
                        Thread.currentThread().sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DownloadJson.getPayFromPhoneState(ConstantUtil.getsLoopUrl(), callback);
                }
            }
        });
    }

    /**
     * Sets the flag read by the pay-state loop.
     */
    public static void cocosStopCheckPayState(){
        ConstantUtil.setStopCheckPayState(true);
    }

    /**
     * 退出登录
     */
    public static void cocosAccountQuit(){
        // Runs on a new thread so the account table and preference writes stay off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiskBasedCache.clearAccounts();
                // After logout the sync dialog is suppressed and the download time is reset to 0.
                // The detail caches are cleared because obrilor detail and subject URLs carry the
                // account id, so cached pages may belong to the old account.
                FuntvSharedPreferences.getInstance().saveStatetoSharePreference("NoShowSyncDialog",true);
                FuntvSharedPreferences.getInstance().saveTimetoSharePreference("downloadTime", 0L);
                ConstantUtil.clearDetailPageHM();
                ConstantUtil.clearTotalDetailPageHM();
            }
        }).start();
    }

    public static void cocosGetEsaeActionConfigJsonString(String url, String callback) {
        // A null URL does nothing. The request goes through the search downloader with an empty
        // category key.
        if (url != null)
            DownloadJson.getDownloadSearchJson("", url, callback);
    }

    public static void cocosShouldShowDialog(int showIndex) {
        // The flag is cleared before the dialog is posted, so the questionnaire appears at most
        // once per set flag, and only at the screen index matching markNum. The script variant
        // passes a null context, so the app activity is used.
        if (ConstantUtil.isShowDialog() && showIndex == AccountQuestionnaire.markNum) {
            ConstantUtil.setShowDialog(false);
            showCustemQuestionDialog(AccountQuestionnaire.getQrcodeSavePathName(), null, AccountQuestionnaire.content);
            AccountQuestionnaire.reportShowQuestion();
        }
    }

    /**
     * Same as the script variant, but it shows the dialog in the given context and does nothing
     * for a null context.
     */
    public static void shouldShowDialog(int showIndex, Context context) {
        if (ConstantUtil.isShowDialog() && showIndex == AccountQuestionnaire.markNum && context != null) {
            ConstantUtil.setShowDialog(false);
            showCustemQuestionDialog(AccountQuestionnaire.getQrcodeSavePathName(), context, AccountQuestionnaire.content);
            AccountQuestionnaire.reportShowQuestion();
        }
    }

    public static void cocosShouldShowSyncDialog() {
        boolean isDefault = true;
        // The dialog is shown only while "NoShowSyncDialog" is false.
        isDefault = FuntvSharedPreferences.getInstance().getStateFromSharePreference("NoShowSyncDialog") == true ? false : true;
        if (isDefault) {
            // Shows the sync dialog only if records exist under the empty user id. The flag is set
            // afterwards whether or not the dialog appeared, so the check happens once. Logout
            // also sets it.
            if (FunHistoryDao.hasHistory("") || DiskBasedCache.hasFavorites("") || SpecialDao.hasRecords("") || RetrievalHistoryDb.hasRecords("")) {
                Activity activity = FunApplication.getInstance().getAppActivity();
                ((AppActivity) activity).showSyncDialog();
            }
            FuntvSharedPreferences.getInstance().saveStatetoSharePreference("NoShowSyncDialog", true);
        }
    }


    /**
     * Posts to the application handler because the dialog must be built on the UI thread. With a
     * null context the current app activity is used, and the method returns quietly if there is no
     * activity or no picture path.
     */
    private static void showCustemQuestionDialog(final String pathName, final Context context, final String content) {

        // 运行在java的ui线程里 ，需要android的runnable对象。所以用post的方式
        FunApplication.getInstance().handler.post(new Runnable() {

            @Override
            public void run() {
                Context currentContext;
                if (context == null) {
                    currentContext = FunApplication.getInstance().getAppActivity();
                    if (currentContext == null || pathName == null)
                        return;

                    AccountQuestionDialog questionDialog = new AccountQuestionDialog(currentContext, pathName, content);
                    questionDialog.show();
                } else {
                    if (context != null && pathName != null) {
                        AccountQuestionDialog questionDialog = new AccountQuestionDialog(context, pathName, content);
                        questionDialog.show();
                    }
                }
            }
        });
    }


    public static void cocosExitApp() {

        // Finishing the activity and deleting the current P2P task both run on the UI thread
        // through the handler.
        FunApplication.getInstance().handler.post(new Runnable() {

            @Override
            public void run() {
                FunApplication.getInstance().getAppActivity().finish();
                P2pHelper.getInstance(FunApplication.getInstance()).deleteCurrentTask();
            }
        });
    }

    public static void cocosStartToPlay(int type7Collect8History,String origin, String videoParam, String url, final String currentIndex,
                                        final String clarity4Play, final String audioTrack, int collectHistoryPosition) {
        // Blank video parameter, URL or index ends the call, as does an activity that is missing
        // or finishing. The url is used only to set PlayerState.currentUrl.
        if (DiskBasedCache.isBlank(videoParam) || DiskBasedCache.isBlank(url) || DiskBasedCache.isBlank(currentIndex)) {
            return;
        }
        String startVodUrl = null;
        String startVodPlayUrl = null;


        Activity activity = FunApplication.getInstance().getAppActivity();
        if (activity == null || activity.isFinishing())
            return;

        PlayerState.currentUrl = url;

        String clarity = clarity4Play;

        // The sohu origin is matched trimmed and case-insensitive and passes the video parameter
        // as an extra. The other routes depend on the parameter's scheme, and one that matches no
        // branch launches nothing.
        if (origin.trim().equalsIgnoreCase("sohu")) {
            P2PUtils.setP2pPlay(false);
            startVodUrl = videoParam.trim();
            Intent intent = new Intent(activity, FunVideoPlayerActivity.class);
            Bundle extras = new Bundle();
            extras.putString("intent_video_param_key", startVodUrl);
            extras.putString("intent_currentIndex_key", currentIndex.trim());
            extras.putString("intent_clarity_key", clarity);
            extras.putInt("intent_playPosition_key", collectHistoryPosition);
            extras.putString("intent_language_key", audioTrack);
            extras.putInt("intent_type_key", type7Collect8History);
            extras.putString("intent_origin_key", origin);
            intent.putExtras(extras);
            activity.startActivity(intent);
        } else if (videoParam.trim().startsWith("fsp://")) {

            String tempHash = videoParam.trim().substring(6).replace("//", "/");
            startVodPlayUrl = "fsp://" + tempHash;

            P2PUtils.setP2pPlay(true);
            Intent intent = new Intent(activity, FunVideoPlayerActivity.class);
            intent.setData(Uri.parse(startVodPlayUrl));
            Bundle extras = new Bundle();
            extras.putString("intent_currentIndex_key", currentIndex.trim());
            extras.putString("intent_clarity_key", clarity);
            extras.putInt("intent_playPosition_key", collectHistoryPosition);
            extras.putString("intent_language_key", audioTrack);
            extras.putInt("intent_type_key", type7Collect8History);
            extras.putString("intent_origin_key", origin);
            intent.putExtras(extras);
            activity.startActivity(intent);
        } else if (videoParam.startsWith("fhp://")) {
            P2PUtils.setP2pPlay(false);
            startVodPlayUrl = videoParam.trim().replace("fhp:", "http:");

            Intent intent = new Intent(activity, FunVideoPlayerActivity.class);
            Bundle extras = new Bundle();
            extras.putString("intent_currentIndex_key", currentIndex.trim());
            extras.putString("intent_clarity_key", clarity);
            extras.putInt("intent_playPosition_key", collectHistoryPosition);
            extras.putString("intent_language_key", audioTrack);
            extras.putInt("intent_type_key", type7Collect8History);
            extras.putString("intent_origin_key", origin);
            intent.putExtras(extras);
            intent.setData(Uri.parse(startVodPlayUrl));
            activity.startActivity(intent);
        }
    }

    public static void cocosSaveClaritySetting(final String clarity) {
        // Saves the clarity on the executor, so the preference write does not run on the caller's
        // thread.
        FunApplication.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                FuntvSharedPreferences.getInstance().savetoSharePreference("clarity", clarity);

            }
        });
    }

    public static String cocosGetClarity() {
        String clarity = FuntvSharedPreferences.getInstance().getFromSharePreference("clarity");
        // With no stored clarity (the "empty" marker), the method returns the default from
        // ConstantUtil.
        if ("empty".equals(clarity)) {
            clarity = ConstantUtil.getDefaultClarity();
        }
        return clarity;
    }

    /**
     * Thin preference wrappers for the script. Strings read back as "empty" when no value is
     * stored, the same marker used throughout this class.
     */
    public static void cocosSaveSettingToSharePreference(String key, boolean value) {
        FuntvSharedPreferences.getInstance().saveStatetoSharePreference(key, value);
    }

    public static boolean cocosGetSettingStatus(String key) {
        boolean result = FuntvSharedPreferences.getInstance().getStateFromSharePreference(key);

        return result;
    }

    public static String cocosGetSharePreference(String key) {
        String result = FuntvSharedPreferences.getInstance().getFromSharePreference(key);
        return result;
    }

    public static void cocosSaveSharePreference(String key, String value) {
        FuntvSharedPreferences.getInstance().savetoSharePreference(key, value);
    }

    public static boolean cocosGetVoiceStatus() {
        boolean result = FuntvSharedPreferences.getInstance().getStateFromSharePreference("voice");
        return result;
    }

    public static boolean cocosGetEffectStatus() {
        boolean result = FuntvSharedPreferences.getInstance().getStateFromSharePreference("effect");
        return result;
    }

    /**
     * 请求远程时间
     *
     * @param callbackStr
     */
    public static void getRemoteTime(final String callbackStr) {
        // The local time in milliseconds is substituted into the remote-time URL, and the reply
        // goes to the callback.
        final long localTime = System.currentTimeMillis();
        final String url = String.format(HttpUrl.getRemoteTimeUrl(), localTime);
        DownloadJson.getRemoteTime(url, callbackStr);
    }

    /**
     * 搜索记录清空
     */
    public static void cocosClearSearchRecord() {
        FunApplication.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                RequestQueue.clearRecords();
            }
        });
    }

    /**
     * Returns "" when the map is empty or holds no entry for the id, and never returns null.
     */
    public static String getRecommendStrategy(String categoryId) {
        String result = "";
        if (recommendHT.size() == 0)
            return result;
        if (recommendHT.get(categoryId) != null)
            result = recommendHT.get(categoryId);

        return result;
    }

    /**
     * 判断播放历史记录是否为空
     */
    public static boolean isPlayHistoryEmpty() {
        // The three checks below query the DAOs synchronously. The first two use the current user
        // id from FunHistoryDao.
        return !FunHistoryDao.hasHistory(FunHistoryDao.getUserId());
    }

    /**
     * 判断检索历史记录是否为空
     */
    public static boolean isRetrievalHistoryEmpty() {
        return !RetrievalHistoryDb.hasRecords(FunHistoryDao.getUserId());
    }

    /**
     * 判断搜索历史记录是否为空
     */
    public static boolean isSearchHistoryEmpty() {
        return !RequestQueue.hasRecords();
    }

    public static void hideSplashView() {
        FunApplication.getInstance().hideSplashView();
    }

    public static String getPlayMediaUrl() {
        return SharedStrings.sharedText;
    }

    public static boolean isDefaultLauncher() {
        return PackageUtil.isDefaultLauncher();
    }

    /**
     * 数据表恢复（第一次安装时）
     */
    private static void sqliteInfoRecover() {
        // Runs the restore only while "firstInstall" reads true and then stores false, so the
        // restore is started once.
        boolean isFirstEnter = FuntvSharedPreferences.getInstance().getStateFromSharePreference("firstInstall");
        if (isFirstEnter) {
            DatabaseBackupTask backupTask = new DatabaseBackupTask();
            backupTask.execute(new String[]{"restroeDatabase"});
            FuntvSharedPreferences.getInstance().saveStatetoSharePreference("firstInstall", false);
        }
    }

    /**
     * 电影数据表备份
     */
    private static void sqliteInfoBackup() {
        // The backup task is created inside the runnable, which is queued with 40000L.
        Runnable backupRunnable = new Runnable() {
            @Override
            public void run() {
                DatabaseBackupTask backupTask = new DatabaseBackupTask();
                backupTask.execute(new String[]{"backupDatabase"});
            }
        };

        FunApplication.getInstance().executeTask(backupRunnable, 40000L);
    }

    public static void cocosShowDefaultHomePageView() {
        // Reads the bundled homepage, returns it through a fixed replace callback and marks the
        // homepage as shown, which also ends the polling loop in cocosGetHomePageJsonString. Read
        // failures are only printed.
        InputStream is = null;
        AssetManager assetManager = FunApplication.getInstance().getAssets();
        try {
            is = assetManager.open("res/homepage.json");
            String homePageJson = StringTools.inputStream2UTF8_String(is);

            if (is != null) {
                is.close();
            }
            String callback = "home.onGetHomeJsonCallBack('replaceData')";
            ImageDownloadHandler.returnCallbackToCocos(homePageJson,callback);

            ConstantUtil.setShowedHomepage(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int cocosGetPlayPosition(int type7Collect8History) {
        // Returns the saved progress for the given history type.
        return DiskBasedCache.getVideoHistoryProgress(type7Collect8History);
    }

    public static void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public static void setPartenerPackageName(String packageName){
        mPartenerPackage = packageName;
    }

    public static void setPartenerActivityName(String activityName){
        mPartenerActivity = activityName;
    }

    /**
     * Read-once: a second call without a new setMediaType returns "none".
     */
    public static String cocosGetMediaType() {
        String result = mMediaType;
        mMediaType = "none";

        return result;
    }

    /**
     * Unlike the media type, the URL is not reset when it is read.
     */
    public static String cocosGetMediaUrl() {
        return mMediaUrl;
    }

    private static String mMediaUrl = "";

    public static void setMediaUrl(String mediaUrl){
        mMediaUrl = mediaUrl;
    }

    /**
     * 第三方调用返回上一级：返回指定activity，无法返回时退出应用
     */
    public static void cocosPopActivity(){

        // Without both partner names, the method exits the app. Otherwise it returns to the
        // partner activity brought to the front, and exits if that activity does not resolve with
        // MATCH_DEFAULT_ONLY or starting it throws.
        if (mPartenerPackage == null || "".equals(mPartenerPackage) || mPartenerActivity == null || "".equals(mPartenerActivity)) {
            cocosExitApp();
        } else {
            ComponentName comp = new ComponentName(mPartenerPackage, mPartenerActivity);
            try {
                Intent intent = new Intent();
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                PackageManager pm = FunApplication.getInstance().getPackageManager();
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfo != null) {
                    FunApplication.getInstance().getAppActivity().startActivity(intent);
                }else{
                    cocosExitApp();
                }
            } catch (Exception e) {
                cocosExitApp();
            }
        }
    }

    /**
     * 大厅意见反馈汇报
     */
    public static void reportFeedback(final String feedbackIndex,final String tel){

        // The feedback report is sent first, then the crash logs are zipped and uploaded, all on
        // the same executor task.
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                TextPair feedback = new TextPair(feedbackIndex,tel);
                ReportUtil.doFeedbackReport(AppContext2.getInstance(), feedback);

                reportCrashLog();

            }
        });
    }

    /**
     * 主题使用情况上报
     */
    public static void reportTheme(final String name,final String url,final boolean setDefault,final boolean use){

        FunApplication.getInstance().executeTask(new Runnable() {

            @Override
            public void run() {
                // Reports when set as default, when the URL differs from the last report or when
                // the stored day is not today. Missing values read as "empty" and so always
                // differ. The URL and day are stored only when the theme is in use, so a used
                // theme is reported at most once per day.
                String reportedUrl = FuntvSharedPreferences.getInstance().getFromSharePreference("reportUrl");
                String lastReportTime = FuntvSharedPreferences.getInstance().getFromSharePreference("reportTime");

                if (setDefault || !reportedUrl.equals(url) || !lastReportTime.equals(StringTools.getCurrentDate())) {

                    ThemeInfo info = new ThemeInfo(name, url, setDefault, use, System.currentTimeMillis());
                    ReportUtil.doThemeReport(AppContext2.getInstance(), info);

                    if (use) {
                        FuntvSharedPreferences.getInstance().savetoSharePreference("reportUrl", url);
                        FuntvSharedPreferences.getInstance().savetoSharePreference("reportTime", StringTools.getCurrentDate());
                    }
                }
            }
        });

    }

    /**
     * 大厅反馈log上报ftp
     */
    static void reportCrashLog() {

        // Does nothing when no crash log directory is found. Otherwise it zips that directory into
        // "log.zip" under the log directory and uploads it over FTP.
        FtpUploader f = null;

        File logDir = LogFileUtil.findCrashLog();

        if (logDir != null) {
            try {
                String zipName = LogFileUtil.getLogDir() + "/log.zip";
                ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipName));
                LogFileUtil.addDirToZip(zipOutputStream, logDir, null);
                zipOutputStream.close();
                File zipFile = new File(zipName);

                f = new FtpUploader(ConstantUtil.getFtpHost(),
                        ConstantUtil.getFtpPort(),
                        ConstantUtil.getFtpUsername(),
                        ConstantUtil.getFtpPassword(),
                        "user_feedback");

                // The remote name is a yyyy_MM_dd_HH_mm_ss stamp, an underscore and the device MAC
                // without colons, so uploads from one device sort by time.
                f.connect();

                String mac = DeviceInfoUtil.getMacAddress(FunApplication.getInstance()).replace(":", "");

                String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());

                f.upload(date + "_" + mac, zipFile);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects in finally whenever the uploader was created, even if connect or
                // upload threw. All errors are only printed.
                if (f != null) {
                    try {
                        f.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * CCController 运行时的错误上传
     */
    public static void reportCocosCrash(final String className,final String crashStr){

        // Sends the class name and crash text as one report on the executor.
        FunApplication.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                KeyValuePair pair = new KeyValuePair(className, crashStr);
                ReportUtil.doCocosCrashReport(AppContext2.getInstance(), pair);
            }
        });
    }

    /**
     * Sleeps on the calling thread: a value of 3 waits 3000 ms. It then finishes the activity and
     * deletes the P2P task.
     */
    public static void restartApp(int delTimeSecond) {
        try {
            Thread.sleep(delTimeSecond * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Activity activity = FunApplication.getInstance().getAppActivity();
        activity.finish();
        P2pHelper.getInstance(FunApplication.getInstance()).deleteCurrentTask();

        // Relaunches only while "canRestart" is true and clears it first, so each time the flag is
        // set allows one restart.
        if (FuntvSharedPreferences.getInstance().getStateFromSharePreference("canRestart")) {

            FuntvSharedPreferences.getInstance().saveStatetoSharePreference("canRestart", false);

            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the bundled homepage JSON, or null if the asset cannot be read.
     */
    public static String cocosGetDefaultHomeJson() {
        InputStream is = null;
        String cacheJson = null;
        AssetManager assetManager = FunApplication.getInstance().getAssets();
        try {
            is = assetManager.open("res/homepage.json");
            cacheJson = StringTools.inputStream2UTF8_String(is);
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheJson;
    }

    /**
     * 检查某个apk're 是否存在
     *
     * @param pkgName
     */
    public static boolean isPkgInstalled(String pkgName) {
        // Null or empty names return false. Otherwise the result depends only on whether the
        // package manager finds the package.
        if (pkgName == null || "".equals(pkgName))
            return false;
        ApplicationInfo info = null;
        try {
            PackageManager pm = FunApplication.getInstance().getPackageManager();
            info = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 未找到该包名
        }
        if (info != null)
            return true;
        else
            return false;
    }

    /**
     * 检查Intent的Action是否存在
     */
    public static boolean queryIntentActivity(String intentAction) {
        boolean result = false;
        Intent tempIntent = new Intent(intentAction);
        try {
            PackageManager pm = FunApplication.getInstance().getPackageManager();
            // True when at least one activity handles the action. Any exception from the query
            // gives false.
            List<ResolveInfo> infoList = pm.queryIntentActivities(tempIntent, PackageManager.GET_INTENT_FILTERS);
            if (infoList.size() == 0) {
                result = false;
            } else
                result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 调用第三方apk，通过intent的方式
     */
    public static void cocosStartActivityByIntent(String intentAction) {
        // Launches by action from the current app activity. Any failure, such as no matching
        // activity, shows the "请安装应用" (please install the app) toast with duration 0.
        try {
            Intent intent = new Intent(intentAction);
            Activity lastActivity = FunApplication.getInstance().getAppActivity();
            lastActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            cocosShowToast("请安装应用", 0);
        }
    }

    /**
     * 调用第三方apk，通过包名、类名的方式
     */
    public static void cocosStartActivityByComponent(String pkgName, String clsName) {
        // Same as launching by action, but the target is named by package and class.
        try {
            ComponentName compName = new ComponentName(pkgName, clsName);
            Intent intent = new Intent();
            intent.setComponent(compName);
            Activity lastActivity = FunApplication.getInstance().getAppActivity();
            lastActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            cocosShowToast("请安装应用", 0);
        }
    }
}

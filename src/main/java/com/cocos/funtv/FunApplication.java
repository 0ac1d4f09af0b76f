/*
 * Process-wide singleton that other classes reach through the static getters. It owns a
 * four-thread scheduled pool for background work, a main-thread Handler that posts the splash show
 * and hide runnables, the Volley request queue and image loader, and the activity set through
 * setAppActivity. init() hands startup to FunApplicationInitRunnable on the pool, and the static
 * helpers that take the application as an argument set up Volley, display size, the database, web
 * data and the config download. The handler and pool exist only after onCreate, so posting or
 * submitting before it fails, and the queue and loader stay null until initVolley runs.
 */
package com.cocos.funtv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obrilor.video.mobile.p2p.client.DownloadConfigTask;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.WebDataManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.BitmapLruCache;
import unnamed.FunApplicationInitRunnable;
import unnamed.FunDatabaseHelper;
import unnamed.HideSplashRunnable;
import unnamed.ShowSplashRunnable;

/**
 * 应用入口：后台任务线程池、主线程handler、volley队列、当前的AppActivity
 */
public class FunApplication extends Application {
	private static final String TAG = "FunApplication";
	private static FunApplication sInstance;

	/** 应用被系统回收后重新拉起 */
	public static boolean sApplicationPostBack = false;
	public static boolean isRelease = true;
	public static boolean needPlayerLog = false;
	public static boolean needPlayerLogUpload = false;
	/** Signature-level: the player's receivers take play URLs and server times from this app only. */
	public static final String BROADCAST_PERMISSION = "com.milavia.tv.permission.BROADCAST";

	public Handler handler;
	public int mScreenWidthPixels;
	public int mScreenHeightPixels;

	private ScheduledExecutorService mExecutor;
	private Activity mAppActivity;
	private RequestQueue mVolleyQueue;
	private ImageLoader mImageLoader;

	/** 应用一创建就可用：Android先创建ContentProvider(和Robolectric的清单中的receiver)，后调用onCreate */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		handler = new Handler(Looper.getMainLooper());
		// Four threads shared by every executeTask call, immediate and delayed.
		mExecutor = Executors.newScheduledThreadPool(4);
	}

	public static FunApplication getInstance() {
		return sInstance;
	}

	public static FunApplication getApp() {
		return sInstance;
	}

	public static Activity getCurrentActivity(FunApplication app) {
		return app.mAppActivity;
	}

	public Activity getAppActivity() {
		return mAppActivity;
	}

	public void setAppActivity(Activity activity) {
		mAppActivity = activity;
	}

	public void init() {
		executeTask(new FunApplicationInitRunnable(this));
	}

	public WebDataManager getWebDataManager() {
		return WebDataManager.getInstance();
	}

	/** 显示开机图 */
	public void displaySplashView() {
		handler.post(new ShowSplashRunnable(this));
	}

	/** 隐藏开机图 */
	public void hideSplashView() {
		handler.post(new HideSplashRunnable(this));
	}

	/**
	 * On a scheduled pool, execute runs the task as a zero-delay scheduled job, so an exception it
	 * throws is kept in the discarded future instead of reaching the thread.
	 */
	public void executeTask(Runnable task) {
		mExecutor.execute(task);
	}

	public void executeTask(Runnable task, long delayMillis) {
		mExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}

	public boolean isBiggerJelBean() {
		// True on API level 16 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public RequestQueue getVolleyQueue() {
		return mVolleyQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public static void initVolley(FunApplication app) {
		app.mVolleyQueue = Volley.newRequestQueue(app);
		// The cache limit is an eighth of the heap ceiling in bytes: with a 256 MB ceiling it gets
		// 33554432.
		final BitmapLruCache cache = new BitmapLruCache(app,
				(int) (Runtime.getRuntime().maxMemory() / 8));
		// The ImageCache adapter only forwards lookups and stores to the shared LRU cache, casting
		// what it returns to Bitmap.
		app.mImageLoader = new ImageLoader(app.mVolleyQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return (Bitmap) cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static void logDisplayMetrics(FunApplication app) {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Stores the pixel sizes in the public fields; density is only logged.
		app.mScreenWidthPixels = dm.widthPixels;
		app.mScreenHeightPixels = dm.heightPixels;
		Log.i(TAG, "screen " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density);
	}

	public static void initDatabase(FunApplication app) {
		// Opening a writable database here forces it to be created or opened now rather than at
		// its first use.
		FunDatabaseHelper.getInstance(app).getWritableDatabase();
	}

	/** 大厅数据初始化：首页、菜单、主题、闪屏图等的下载 */
	public static void initWebData(FunApplication app) {
		WebDataManager.getInstance().init();
		// The flag is set only after init returns; if init throws, it stays as it was.
		ConstantUtil.setInitFinished(true);
	}

	public static void startConfigDownload(FunApplication app) {
		new DownloadConfigTask(app).execute();
	}
}

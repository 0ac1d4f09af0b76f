/*
 * Hosts the Cocos2d-x engine as the launcher's main activity and bridges Android events into its
 * JavaScript layer. onCreate and onResume read partner launch extras to choose a start page. A
 * splash screen covers the GL view until hideSplash runs, or until a 30 s watchdog restarts the
 * app. doOnCreate registers receivers and starts background work. Media details arrive by
 * broadcast into package-private fields, which surfaceCreated turns into script calls on the GL
 * thread before resetting them. Static helpers rely on cocosActivityInstance being set in
 * onCreate, and activity results are routed through a shared request-code map.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ott.funtv.JniCallback;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.IncreasePriorityService;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.apps.LocalAppsObserver;
import com.milavia.launcher.apps.LocalAppsUI;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.fileexplorer.FileProvider;
import com.milavia.launcher.settings.NetworkManager;
import com.milavia.launcher.utils.BitmapUtils;
import com.milavia.launcher.utils.DeviceUtil;
import com.milavia.launcher.utils.NetworkUtil;
import com.milavia.tv.R;
import com.milavia.tv.upgrade.TVMasterInstallManager;
import com.milavia.tv.upgrade.UpgradeManager;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.report.UploadLogService;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.client.NetChangeBroadCast;
import com.obrilor.video.mobile.p2p.client.P2PBufferManager;
import com.obrilor.video.mobile.p2p.client.P2pHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadAlarmManager;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.WebDataManager;

import java.io.DataOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import unnamed.AppContext2;
import unnamed.AlertDialogHelper;
import unnamed.DiskBasedCache;
import unnamed.RequestTags;
import unnamed.SqliteInfoUploadTask;

public class AppActivity extends Cocos2dxActivity implements Handler.Callback,
		P2PBufferManager.OnBufferProgressChange {

	private static final String TAG = "AppActivity";
	/**
	 * Holds the last activity created; every static helper that calls through it assumes onCreate
	 * has already run.
	 */
	public static AppActivity cocosActivityInstance;
	public static final String ACTION_SURFACE_CREATED = "ACTION_SURFACE_CREATED";
	public static final String ACTION_SURFACE_CHANGED = "ACTION_SURFACE_CHANGED";
	public static final String ACTION_SURFACE_RESUME = "ACTION_SURFACE_RESUME";
	private static final String MEDIA_DETAIL = "media_detail";
	/**
	 * Milliseconds; used as the delay before partner start pages open, before the splash is hidden
	 * and before the success dialog shows.
	 */
	private static final int DISPLAY_DELAY = 1000;
	/**
	 * Handler message code that makes handleMessage hide the splash.
	 */
	private static final int DISPLAY_WIZARD = 1001;

	private ImageView mSplashView = null;// 开机图logo
	String mMediaUrl;// 播放的媒资地址
	int mPlayTime;// 需要播放的时间
	String mIndex;// 需要播放的集
	String mMediaId;// 需要播放的媒资id
	boolean mIsLiveMedia;// 是否是直播

	/**
	 * -1 means no pending media action; 0, 1 and 3 select branches in surfaceCreated, which sets
	 * it back to -1 after acting.
	 */
	int mType = -1;// cocos接受广播的时候需要知道当前的类型，在cocos-surface创建时据此处理
	AlertDialogHelper mDialog = null;
	private PowerManager.WakeLock mWakeLock = null;
	private Bitmap bm = null;// 开机图片

	// 判断启动apk时，打开哪个频道
	private String StartChannel = "none";
	/**
	 * Stays true until onResume handles its first partner launch; while true, a repeated start for
	 * the same channel does not hide the splash.
	 */
	private boolean mIsFirstStart_byOtherApk = true;
	// Activity是否处于前台
	public static boolean isLive = false;
	/**
	 * Only set on the default-splash path; while it is non-null the back key closes the activity.
	 */
	private ImageView loading_icon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 启动时间埋点统计
		mReportHelper = ReportUtil.initBootReport();
		// A different previous instance means a new activity is replacing it, so the native
		// director is purged first. UnsatisfiedLinkError is caught for the case where the native
		// library is not loaded.
		if (cocosActivityInstance != null) {
			if (cocosActivityInstance != this) {
				try {
					JniCallback.purgeDirector();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
			}
		}

		Intent intent = getIntent();

		if (intent != null) {
			String mediaType = null;
			// 获取合作伙伴信息
			mediaType = intent.getStringExtra("mediaType");
			// Without a direct mediaType extra, the mediaInfo bundle is checked. A non-empty
			// mediaID wins and is formatted into a media URL; otherwise a non-empty mediaUrl is
			// used. Either one makes this a detail launch.
			if (mediaType == null) {
				Bundle data_package = intent.getBundleExtra("mediaInfo");
				if (data_package != null) {
					String playMediaId = data_package.getString("mediaID");
					String mediaUrl;
					if ((playMediaId != null) && (!playMediaId.isEmpty())) {
						mediaType = MEDIA_DETAIL;
						mediaUrl = String.format(HttpUrl.getFunMediaUrl(),
								playMediaId);
					} else {
						mediaUrl = data_package.getString("mediaUrl");
						if ((mediaUrl != null) && (!mediaUrl.isEmpty())) {
							mediaType = MEDIA_DETAIL;
						}
					}

					new StringBuilder("playMediaUrl=").append(mediaUrl);
				}
			}
			new StringBuilder("mediaType :").append(mediaType);
			// A partner launch sets the start tag to 2, which onStop later checks to put the
			// splash back.
			if (mediaType != null) {
				StartChannel = mediaType;
				ConstantUtil.setStartApkTag(2);
			} else {
				StartChannel = "none";
			}
		}

		// Partner data is parsed before super.onCreate, and the static instance is set after it.
		// mUiHandler is created last, so hideWelcomeSplash must not run before this point.
		super.onCreate(savedInstanceState);
		FunApplication.getInstance().setAppActivity(this);// 设置Activity
		cocosActivityInstance = this;

		ConstantUtil.setCompPath(WebDataManager.getGlobalWriteFilePath());

		// Passing true starts the 30 s restart watchdog that hideSplash cancels.
		displaySplashView(true);
		mUiHandler = new Handler(this);
	}

	private void startAuthService() {
		new StringBuilder("ConfigValue.isCustomized is ").append(false);
	}

	public void doOnCreate() {
		DeviceUtil.clearPreloadedDrawables();
		// Analytics setup and the P2P start run as a background task so they do not block this
		// method.
		FunApplication.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// 友盟统计配置
				MobclickAgent.updateOnlineConfig(getApplicationContext());
				AnalyticsConfig.setChannel(DeviceInfoUtil.getChannelNumber());
				MobclickAgent.setDebugMode(true);// 数据采集日志

				// P2P service
				FSP2P.getInstance(getApplicationContext()).startP2P(false);
			}
		});
		this.startUploadService();
		registerReceiver();
		FunApplication.getInstance().init();

		NetworkManager.create();
		FileProvider.init();
		UpgradeManager.getInstance().start();
		new StringBuilder(
				"$$$$$$$$$$$$$$$$$$$$$$$$$DeviceInfoUtil.isDevicePerformanceOK()")
				.append(DeviceInfoUtil.isDevicePerformanceOK());
		new Thread(new Runnable() {

			@Override
			public void run() {
				LocalAppsHelper.initLocalApps();
			}
		}).start();

		AppStoreManager.initUpdateTimer();

		// Starts the priority service after 500 ms; a SecurityException is printed rather than
		// thrown.
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					startService(new Intent(FunApplication.getInstance(),
							IncreasePriorityService.class));
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}, 500);
		// The receiver is registered here and removed in unregisterReceiver; only
		// ACTION_SURFACE_RESUME makes it do work.
		IntentFilter filter = new IntentFilter(ACTION_SURFACE_CHANGED);
		filter.addAction(ACTION_SURFACE_RESUME);
		LocalBroadcastManager.getInstance(FunApplication.getInstance())
				.registerReceiver(mSurfaceStatusReceiver, filter);

	}

	/**
	 * 推荐安装FUNTV.MASTER
	 */
	private void recommendTVMaster() {
		// Offers the helper install only when the package is missing and the network is up. At
		// least 24 hours (86,400,000 ms) must also have passed since the stored time, which is
		// then set to now.
		if (PackageUtil.getPackageInfo(this, "tv.fun.master") == null) {
			if (DiskBasedCache.isNetworkAvailable(this)) {
				long startTime = System.currentTimeMillis();
				long lastStartTime = DiskBasedCache
						.getLongPreference("key_last_recommend_master_time");
				long deltaTime = startTime - lastStartTime;
				if (deltaTime > 1000 * 60 * 60 * 24) {// 距离上次推荐时间间隔超过24小时
					TVMasterInstallManager installManager = new TVMasterInstallManager(
							this);
					installManager.showInstallTVMasterDialog();

					DiskBasedCache.setLongPreference(
							"key_last_recommend_master_time", startTime);
				}
			}
		}
	}

	public void hideSplash() {
		// Cancelling the timer stops the pending restartApp call.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Each piece is checked and nulled after removal, so repeated calls do nothing further.
		if (mSplashView != null) {
			mFrameLayout.removeView(mSplashView);
			mSplashView = null;
		}
		if (loading_icon != null) {
			loading_icon.clearAnimation();
			mFrameLayout.removeView(loading_icon);
			loading_icon = null;
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
			System.gc();
		}
		// Child 0 is expected to be the GL view; focusing it sends key input to the engine once
		// the splash is gone.
		View mCocosGlSurfaceView = mFrameLayout.getChildAt(0);
		if (mCocosGlSurfaceView instanceof Cocos2dxGLSurfaceView) {
			mCocosGlSurfaceView.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		// doOnResume only runs once the inherited creation flag is set, so early resumes skip the
		// surface resume broadcast.
		if (sCreationFinished) {
			super.onResume();
			doOnResume();
		} else {
			super.onResume();
		}

		Intent intent = null;
		intent = this.getIntent();

		// A null intent means the last one was already handled and cleared below, with no new one
		// from onNewIntent, so the splash is simply removed.
		if (intent == null) {
			hideSplash();
		} else {
			String mediaType = null;
			Bundle data_package = null;
			String mediaUrl = "";
			String pac = null;
			String act = null;
			mediaType = intent.getStringExtra("mediaType");
			pac = intent.getStringExtra("pac");
			act = intent.getStringExtra("act");
			if (mediaType == null) {
				data_package = intent.getBundleExtra("mediaInfo");
				if (data_package != null) {
					String playMediaId = data_package.getString("mediaID");
					if ((playMediaId != null) && (!playMediaId.isEmpty())) {
						mediaType = MEDIA_DETAIL;
						mediaUrl = String.format(HttpUrl.getFunMediaUrl(),
								playMediaId);
					} else {
						mediaUrl = data_package.getString("mediaUrl");
						if ((mediaUrl != null) && (!mediaUrl.isEmpty())) {
							mediaType = MEDIA_DETAIL;
						}
					}
					// Package and activity names from the bundle override any given as direct
					// extras, and they are stored even when null.
					pac = data_package.getString("pac");
					act = data_package.getString("act");
					new StringBuilder("playMediaUrl=").append(mediaUrl);
				}
			}

			// set the partner activity name and package name
			FunApplication.getInstance().getWebDataManager();
			WebDataManager.setPartenerActivityName(act);
			WebDataManager.setPartenerPackageName(pac);

			new StringBuilder("pac:").append(pac).append(",act:").append(act);

			if (mediaType != null) {
				new StringBuilder("mediaType :").append(mediaType);
				ConstantUtil.setStartApkTag(2);
				WebDataManager.setMediaType(mediaType);

				// Counts as already open when the channel matches the previous one and the page is
				// either not a detail page or shows the same media URL Cocos already has. Example:
				// StartChannel "hot" with mediaType "hot" takes this branch, while a new detail
				// URL does not.
				if (mediaType.equals(StartChannel)
						&& (mediaType == null
								|| !mediaType.equals(MEDIA_DETAIL) || mediaUrl
								.equals(WebDataManager.cocosGetMediaUrl()))) {// already
																				// opened
																				// the
																				// channel
					if (!mIsFirstStart_byOtherApk) {
						hideSplash();
					}
				} else {
					final String targetPage = mediaType;
					// After DISPLAY_DELAY the page is opened from the GL thread. Backslashes are
					// escaped before quotes so the added escape characters are not doubled; for
					// example, a'b becomes fun.startByPartner('a\'b').
					FunApplication.getInstance().executeTask(new Runnable() {
						@Override
						public void run() {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									// Any page other than "hot" clears the shown-homepage flag.
									if (!targetPage.equals("hot")) {
										ConstantUtil.setShowedHomepage(false);
									}
									JniCallback
											.nativeTest2Callback(
													"fun.startByPartner('"
															+ targetPage.replace("\\", "\\\\").replace("'", "\\'")
															+ "')", "");
								}
							});
						}
					}, DISPLAY_DELAY);
				}

				if (mediaType.equals(MEDIA_DETAIL)) {
					WebDataManager.setMediaUrl(mediaUrl);
				}
				StartChannel = mediaType;
				mIsFirstStart_byOtherApk = false;
			} else {
				WebDataManager.setMediaType("none");
				WebDataManager.setMediaUrl("");
				StartChannel = "none";
			}
			// Clearing the intent keeps later resumes from reopening the same partner page.
			this.setIntent(null);
		}

		// 启动时间埋点统计结束并且上报
		ReportUtil.setBootReport(mReportHelper);
		// bootTime becomes the current time minus its stored value before the report is sent; this
		// runs on every resume, not only the first.
		mReportHelper.bootStartReportInfo.bootTime = System.currentTimeMillis()
				- mReportHelper.bootStartReportInfo.bootTime;
		ReportUtil.bootStartReport(
				ReportUtil.bootStartReport(mReportHelper.bootStartReportInfo),
				mReportHelper.reportCallback);

		MobclickAgent.onResume(this);
	}

	public void doOnResume() {
		// Reaches mSurfaceStatusReceiver, which queues mOnResumeRunnable on the UI handler.
		LocalBroadcastManager.getInstance(FunApplication.getInstance())
				.sendBroadcast(new Intent(ACTION_SURFACE_RESUME));
		isLive = true;

		FunApplication.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				// Copies the application's post-back flag into the report once, then clears it so
				// later resumes report false.
				mReportHelper.bootStartReportInfo.postBack = FunApplication.sApplicationPostBack;
				if (FunApplication.sApplicationPostBack) {
					FunApplication.sApplicationPostBack = false;
				}
			}
		});

	};

	@Override
	protected void onPause() {
		super.onPause();
		isLive = false;
		MobclickAgent.onPause(this);
		// Drops a queued engine resume so it cannot run while paused.
		mUiHandler.removeCallbacks(mOnResumeRunnable);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this) {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				super.surfaceCreated(holder);
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JniCallback.nativeTest2Callback(
								"funUtils.setCocosSurface(true)", "");
					}
				});

				// Each branch consumes what WebMediaBroadCast stored. Type 1 refreshes the feature
				// scene, a media URL opens a detail page, type 0 notifies the detail view with
				// time and episode, and type 3 handles instant play or purchase. The branches
				// reset their fields, so the next surface creation does nothing unless a new
				// broadcast arrives.
				if (mType == 1) {
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JniCallback.nativeTest2Callback(
									"featureSceneStatic.refresh()", "");
							mIsLiveMedia = false;
							mType = -1;
						}
					});

				} else if (!DiskBasedCache.isBlank(mMediaUrl)) {
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JniCallback
									.nativeTest2Callback(
											"funUtils.createNewDetailPage(funUtils.sDetailScene, '"
													+ mMediaUrl + "')", "");
							mMediaUrl = null;
						}
					});
				} else {
					if (mType == 0) {
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// During instant play the time and episode are kept and only the
								// type is reset.
								if(!sIsInstantPlay){
									JniCallback
											.nativeTest2Callback(
													"funUtils.notifyDetailView("
															+ mPlayTime + ","
															+ mIndex + ")", "");
									mIndex = null;
									mPlayTime = 0;
								}
								mType = -1;

							}
						});
					} else if (mType == 3) {
						// Instant play opens a preview detail page and requests purchase with the
						// stored VIP type, then clears the instant-play flag.
						if (sIsInstantPlay) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									JniCallback
											.nativeTest2Callback(
													"funUtils.createPreviewDetailPage(funUtils.sDetailScene, '"
															+ mMediaId + "')",
													"");
									WebDataManager
											.cocosBuyMedia(mMediaId,
													mVipType,
													"funtv.endTryCallback('replaceData')");
									mMediaId = null;
									sIsInstantPlay = false;
									mVipType = 0;
								}
							});
						} else {
							Cocos2dxHelper
									.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											JniCallback
													.nativeTest2Callback(
															"funUtils.notifyDetailView("
																	+ mPlayTime
																	+ ")", "");
											mIndex = null;
											mPlayTime = 0;
										}
									});
							// 仅在有id时才请求
							if (!DiskBasedCache.isBlank(mMediaId)) {
								WebDataManager
										.cocosBuyMedia(mMediaId, mVipType,"funtv.endTryCallback('replaceData')");
								mMediaId = null;
								mVipType = 0;
							}
						}
						mType = -1;
					}
				}
				// Marks the surface as present before checking whether a deferred refresh event
				// must be sent.
				Cocos2dxGLSurfaceView.mHasSurface = true;
				LocalAppsObserver.onSurfaceCreate();
				// A refresh flagged while no surface existed is dispatched once here, and the flag
				// is cleared first.
				if (Cocos2dxGLSurfaceView.mMarkSendRefreshUIEvent) {
					Cocos2dxGLSurfaceView.mMarkSendRefreshUIEvent = false;
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge
									.evalString("cc.eventManager.dispatchCustomEvent(\"event_refresh_ui\")");
						}
					});
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				super.surfaceChanged(holder, format, width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				super.surfaceDestroyed(holder);
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JniCallback.nativeTest2Callback(
								"funUtils.setCocosSurface(false)", "");
					}
				});
				// Clearing the pending-refresh flag discards any refresh marked before the surface
				// went away.
				Cocos2dxGLSurfaceView.mHasSurface = false;
				Cocos2dxGLSurfaceView.mMarkSendRefreshUIEvent = false;
			}

		};
		// Requests 8-bit RGBA colour, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		return glSurfaceView;
	}

	private AppActivity$WebMediaBroadCast mWebMediaBroadCast;
	private NetChangeBroadCast mNetChangeBroadCast;
	P2pHelper p2pHelper;
	private LocalAppsObserver mAppsObserver;

	private void registerReceiver() {
		if (mWebMediaBroadCast == null) {
			mWebMediaBroadCast = new AppActivity$WebMediaBroadCast(this);
		}
		// Media broadcasts fill the fields that surfaceCreated later consumes.
		IntentFilter filter = new IntentFilter(
				RequestTags.mediaRequestTag);
		registerReceiver(mWebMediaBroadCast, filter);

		// 注册应用安装、更新和删除借口
		mAppsObserver = new LocalAppsObserver();
		IntentFilter packageFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		packageFilter.addDataScheme("package");
		registerReceiver(mAppsObserver, packageFilter);

		if (mNetChangeBroadCast == null) {
			mNetChangeBroadCast = new NetChangeBroadCast();
		}
		IntentFilter mNetChange = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetChangeBroadCast, mNetChange);
	}

	private void unregisterReceiver() {
		// Each receiver is unregistered only if it was created.
		if (mWebMediaBroadCast != null) {
			unregisterReceiver(mWebMediaBroadCast);
		}
		if (mNetChangeBroadCast != null) {
			unregisterReceiver(mNetChangeBroadCast);
		}

		if (mAppsObserver != null) {
			unregisterReceiver(mAppsObserver);
		}
		LocalBroadcastManager.getInstance(FunApplication.getInstance())
				.unregisterReceiver(mSurfaceStatusReceiver);
	}

	public void startUploadService() {
		// The log upload service starts only in release builds while a network is available.
		if (FunApplication.isRelease) {
			if (DiskBasedCache.isNetworkAvailable(this)) {
				final Intent serviceIntent = new Intent(
						FunApplication.getInstance(), UploadLogService.class);
				serviceIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_FROM_BACKGROUND);

				startService(serviceIntent);
			}
		}
	}

	static Handler mUiHandler;
	public static boolean sIsInstantPlay;
	int mVipType;
	AppContext2 mReportHelper;

	/**
	 * Maps internal request codes to the caller's own code and listener; all access synchronizes
	 * on the map itself.
	 */
	@SuppressLint("UseSparseArrays")
	static Map<Integer, Pair<Integer, PreferenceManager.OnActivityResultListener>> sActivityResult = new HashMap<Integer, Pair<Integer, PreferenceManager.OnActivityResultListener>>();
	/**
	 * Next internal request code, starting at 0.
	 */
	private static int sRequestCode;

	/**
	 * Registered once in the static block. Each result removes its entry, so a code is delivered
	 * at most once, and the listener receives the caller's original code. Returns false in both
	 * the found and not-found cases.
	 */
	private static PreferenceManager.OnActivityResultListener sActivityListener = new PreferenceManager.OnActivityResultListener() {
		@Override
		public boolean onActivityResult(int requestCode, int resultCode,
				Intent data) {

			Pair<Integer, PreferenceManager.OnActivityResultListener> pair;
			synchronized (sActivityResult) {
				pair = sActivityResult.remove(requestCode);
				if (pair == null) {
					new StringBuilder("Get onActivityResult not pair found:")
							.append(requestCode);
					return false;
				}
			}
			requestCode = pair.first;
			pair.second.onActivityResult(requestCode, resultCode, data);

			return false;
		}
	};

	static {
		// 监听OnActivityResult
		Cocos2dxHelper.addOnActivityResultListener(sActivityListener);

		sIsInstantPlay = false;
	}

	/**
	 * 获取cocos相关的Activity
	 * 
	 * @return Activity返回对象
	 */
	public static Cocos2dxActivity getCocosActivity() {
		return cocosActivityInstance;
	}

	public String getTestData() {
		return "hello,this is the noneStatic methed";
	}

	public static String getLocalIpAddress() {
		String ip = NetworkUtil.getLocalIpAddress();
		return ip != null ? ip : "0.0.0.0";
	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return String SD卡路径
	 */
	public static String getSDCardPath() {
		// Returns null when external storage is not mounted.
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		return sdDir;
	}

	/**
	 * 判断网络连接是否可用
	 * 
	 * @return true 网络可用 false 网络不可用
	 */
	public static boolean isNetworkConnectedTest() {
		// Returns false when no activity exists or there is no active network.
		if (cocosActivityInstance != null) {
			ConnectivityManager cm = (ConnectivityManager) cocosActivityInstance
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	public static int startSetting() {
		cocosActivityInstance.getPackageManager();
		Intent intent = new Intent();
		// One box type opens its own settings activity and other devices open Wi-Fi settings; the
		// method always returns 0.
		if (!DeviceUtil.isHairBox()) {
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		} else {
			intent.setClassName("com.mbx.settingsmbox",
					"com.mbx.settingsmbox.SettingsMboxActivity");
		}
		cocosActivityInstance.startActivity(intent);
		return 0;

	}

	public static void finishSelf() {
		PackageManager packageManager = cocosActivityInstance
				.getPackageManager();
		// Relaunches this app's own launch intent; CLEAR_TOP removes activities above the existing
		// instance in its task.
		Intent intent = packageManager
				.getLaunchIntentForPackage(cocosActivityInstance
						.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cocosActivityInstance.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void ifNeedInstallApkByCmd() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs the su check off the UI thread.
				return AppActivity.this.hasRooted();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				result.booleanValue();
			}

		}.execute();
	}

	final boolean hasRooted() {
		boolean result = false;
		// Counts as rooted only if su starts, accepts exit and ends with status 0; any exception
		// leaves the result false.
		String command = "su";
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec(command); // 切换到root帐号
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			int value = process.waitFor();
			result = (value == 0);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream and the process are released whether or not the check succeeded.
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new StringBuilder("hasRooted: ").append(result);
		return result;
	}

	private void installApkByCmd(String filePath) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// Inside the su shell, the file is first made fully accessible to all users, then pm
			// install -r replaces any existing install. Exit status 0 is taken as success.
			os.writeBytes("chmod 777 " + filePath + "\n");
			String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
					+ filePath;
			os.writeBytes(command);
			os.flush();
			int value = process.waitFor();
			boolean result = (value == 0);
			new StringBuilder("installApkByCmd result: ").append(result);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showSyncDialog() {
		cocosActivityInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mDialog is replaced on every call, and the other dialog methods reuse it.
				mDialog = new AlertDialogHelper(cocosActivityInstance, false);
				String message = FunApplication.getInstance().getString(
						R.string.sync_title);
				String mOk = FunApplication.getInstance().getString(
						R.string.sync_ok);
				String mCancel = FunApplication.getInstance().getString(
						R.string.sync_cancel);
				// LinkedHashMap keeps the button order: OK first, then Cancel.
				Map<String, View.OnClickListener> listenerMap = new LinkedHashMap<String, View.OnClickListener>();
				listenerMap.put(mOk, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK switches the same dialog to the progress view and starts the pending
						// upload.
						showSyncProgressDialog();
						SqliteInfoUploadTask.uploadIfPending();
					}
				});
				listenerMap.put(mCancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismissDialog();
					}

				});
				mDialog.showDialog(message, null, listenerMap, null, false);
			}
		});

	}

	public void showSyncSuccessDialog() {
		cocosActivityInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = FunApplication.getInstance().getString(
						R.string.sync_success);
				String back_home_text = FunApplication.getInstance().getString(
						R.string.sync_back);

				Map<String, View.OnClickListener> listenerMap = new LinkedHashMap<String, View.OnClickListener>();
				listenerMap.put(back_home_text, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the dialog, then refreshes the home page from the GL thread.
						mDialog.dismissDialog();
						Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								//返回桌面回到home页面
								Cocos2dxJavascriptJavaBridge.evalString("home.refreshHomePage()");
							}
						});
					}
				});
				// A dialog is created only if no earlier one exists.
				if (mDialog == null) {
					mDialog = new AlertDialogHelper(cocosActivityInstance, false);
				}
				mDialog.showDialog(message, null, listenerMap, back_home_text,
						false);

			}
		});

	}

	final void showSyncProgressDialog() {
		cocosActivityInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = cocosActivityInstance
						.getString(R.string.uploading_title);
				if (mDialog == null) {
					mDialog = new AlertDialogHelper(cocosActivityInstance, false);
				}
				// The progress dialog is shown without buttons.
				mDialog.showDialog(title, null, null, null, true);
			}
		});
	}

	public void showSuccessDialog() {
		// Shows the success dialog after DISPLAY_DELAY (1000 ms).
		FunApplication.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				showSyncSuccessDialog();
			}

		}, DISPLAY_DELAY);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DISPLAY_WIZARD:
			hideSplash();
			break;
		default:
			break;

		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	public void showToastView(String message, int duration) {
		// Builds a custom view: a dark strip at 0.8 alpha holding centred light text, sized from
		// dimension resources.
		LinearLayout layout = new LinearLayout(AppActivity.this);
		layout.setBackgroundColor(Color.parseColor("#1a1a1a"));
		layout.setAlpha(0.8f);
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params1);
		TextView tv = new TextView(AppActivity.this);
		int height = getResources().getDimensionPixelSize(
				R.dimen.dialog_btn_height_90px);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, height);
		tv.setTextColor(Color.parseColor("#f1f1f1"));
		int textsize = getResources().getDimensionPixelSize(
				R.dimen.dialog_btn_textsize_36px);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tv.setText(message);
		tv.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.dimen_40px);
		tv.setPadding(padding, 0, padding, 0);
		layout.addView(tv, params);
		// A single Toast is reused, so each call replaces its view and duration.
		if (mToast == null) {
			mToast = new Toast(AppActivity.this);
		}
		mToast.setDuration(duration);
		mToast.setView(layout);
		mToast.show();
	}

	private Toast mToast;

	public static final int NECTWORK_ERROR = 1;

	public static boolean isLive() {
		return isLive;
	}

	public static void startActivityForResultAgain(Intent intent,
			int requestCode, PreferenceManager.OnActivityResultListener listener) {
		int usingCode;
		synchronized (sActivityResult) {
			// Post-increment means the first call uses code 0 and the next uses 1. Example: a
			// caller passing 42 gets code 0, and its listener later sees 42.
			usingCode = sRequestCode++;
			sActivityResult.put(usingCode, new Pair<Integer, PreferenceManager.OnActivityResultListener>(
					requestCode, listener));
		}
		cocosActivityInstance.startActivityForResult(intent, usingCode);
	}

	/**
	 * 开机图关闭
	 */
	public static void hideWelcomeSplash() {
		// Needs mUiHandler from onCreate; the splash is hidden one DISPLAY_DELAY later through
		// handleMessage.
		Message msg = mUiHandler.obtainMessage();
		msg.what = DISPLAY_WIZARD;
		mUiHandler.sendMessageDelayed(msg, DISPLAY_DELAY);
	}

	public static void displayWelcomeSplash() {
		FunApplication.getInstance().displaySplashView();
	}

	public void displaySplashView(boolean showCatTop) {
		// Does nothing while a splash is already shown.
		if (mSplashView == null) {
			// Only the onCreate call starts the restart watchdog; onStop passes false.
			if (showCatTop) {
				startTimer();
			}
			mSplashView = new ImageView(this);

			// Tag 1 shows a downloaded splash picture when its path exists and it decodes;
			// otherwise the bundled image is used. Only tags other than 1 add the spinning loading
			// icon.
			if (ConstantUtil.getStartApkTag() == 1) {
				// 如果开机图不存在，则会设置一个默认图片
				String reqUrl = ImageDownloadHandler
						.getSplashPicPathName(ConstantUtil.getCompPath());
				if (reqUrl == null) {// 没有获取到开机图路径

					mSplashView.setBackgroundColor(Color.parseColor("#15110F"));
					mSplashView
							.setImageResource(R.drawable.splashscreen_bestv);
					mSplashView
							.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the image size. scale is the smaller
					// screen-to-image ratio; for example, a 3840x2160 image on a 1920x1080 screen
					// gives 0.5, which BitmapUtils turns into a sample size before the real
					// decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(reqUrl, opts);
					DisplayMetrics dm = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					int width = opts.outWidth;
					int height = opts.outHeight;
					float sx = ((float) dm.widthPixels / width);
					float sy = ((float) dm.heightPixels / height);
					float scale = Math.min(sx, sy);
					opts.inSampleSize = BitmapUtils
							.computeSampleSizeLarger(scale);
					opts.inJustDecodeBounds = false;// 不只是解析图片边界。
					bm = BitmapFactory.decodeFile(reqUrl, opts);
					if (bm == null) {
						mSplashView.setBackgroundColor(Color
								.parseColor("#15110F"));
						mSplashView
								.setImageResource(R.drawable.splashscreen_bestv);
						mSplashView
								.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						// bm is kept so hideSplash can recycle it.
						mSplashView.setImageBitmap(bm);
					}
				}
				mFrameLayout.addView(mSplashView);
			} else {
				mSplashView.setBackgroundColor(Color.parseColor("#15110F"));
				mSplashView.setImageResource(R.drawable.splashscreen_bestv);
				mSplashView.setScaleType(ImageView.ScaleType.CENTER);
				mFrameLayout.addView(mSplashView);

				int loadLength = getResources().getDimensionPixelSize(
						R.dimen.dimen_100px);
				FrameLayout.LayoutParams tparams = new FrameLayout.LayoutParams(
						loadLength, loadLength);
				tparams.gravity = (Gravity.CENTER);
				// With centre gravity, a top margin equal to the icon size shifts the icon down by
				// its own height.
				tparams.topMargin = loadLength;
				new StringBuilder("tparams.topMargin:").append(tparams.topMargin);
				loading_icon = new ImageView(this);
				loading_icon.setImageResource(R.drawable.icon_loading_buffer);

				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(this, R.anim.buffer_rotate);
				hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
				loading_icon.startAnimation(hyperspaceJumpAnimation);
				mFrameLayout.addView(loading_icon, tparams);
			}
		}
	}

	/**
	 * Runs on the UI thread after each surface resume. It tells the script layer to resume and, if
	 * a package change was flagged, clears the flag and refreshes the app table.
	 */
	Runnable mOnResumeRunnable = new Runnable() {
		@Override
		public void run() {
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString("launcher.eventCenter.onResume()");
				}
			});
			

			if (LocalAppsObserver.hasUpdate) {
				LocalAppsObserver.hasUpdate = false;
				LocalAppsUI.refreshAppsTable();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		// Back closes the activity only while the loading icon is on screen; otherwise the key is
		// consumed and nothing happens.
		case KeyEvent.KEYCODE_BACK:
			if (loading_icon != null) {
				AppActivity.this.finish();
			}
			break;
		case KeyEvent.KEYCODE_F5:
			// There is no break, so F5 also reaches the default branch, and its return value comes
			// from super.onKeyUp.
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge
							.evalString("launcher.jumpToApp()");
				}
			});

		default:
			res = super.onKeyUp(keyCode, event);
			break;
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		try {
			// Teardown runs in this order: services and receivers first, then super.onDestroy, and
			// finally the process is killed.
			stopService(new Intent(FunApplication.getInstance(),
					IncreasePriorityService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver();
		NetworkManager.destroy();
		FileProvider.destory();
		FunApplication.getInstance().setAppActivity(null);
		DownloadAlarmManager.cancelAlarm();
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getHostIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The int holds the lowest address byte first, so 0x0100A8C0 yields 192.168.0.1. Each i
		// >>= 8 runs in left-to-right order within the concatenation.
		int i = wifiManager.getConnectionInfo().getIpAddress();
		return (i & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF)
				+ "." + ((i >>= 8) & 0xFF);
	}

	private static boolean launcherFlag = false;
	/* 定时器 */
	Timer mTimer;

	private void startTimer() {
		if (mTimer == null) {
			// A daemon timer, so it does not keep the JVM alive by itself.
			mTimer = new Timer(true);
		}

		// If the splash is still up after 30 s, the timer clears itself and restartApp fires 5 s
		// later, 35 s after the splash appeared.
		mTimer.schedule(new TimerTask() {
			public void run() {
				// 释放定时器
				mTimer.cancel();
				mTimer = null;
				restartApp();
			}
		}, 30000);
	}

	final void restartApp() {
		FunApplication.getInstance().handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WebDataManager.restartApp(0);
			}
		}, 5 * 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		new StringBuilder("onNewIntent intent:").append(intent);
		// Stores the new intent so the following onResume parses it as a fresh partner launch.
		this.setIntent(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// For partner launches the splash is put back on stop, without the watchdog timer.
		if (ConstantUtil.getStartApkTag() == 2) {
			displaySplashView(false);
		}
	}

	public static void installAppByDefault(String path) {
		File file = new File(path);
		// Made readable by all so the package installer can open the file.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.fromFile(file), "application/vnd.android.package-archive");
		cocosActivityInstance.startActivity(intent);
	}

	AppActivity$PlayVideoBroadCast mReceiver;
	
	public void resumeP2p(){
		if (mReceiver == null) {
			mReceiver = new AppActivity$PlayVideoBroadCast(this);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppActivity$PlayVideoBroadCast.PLAY_P2P);
		intentFilter.addAction(RequestTags.serverTimeTag);
		// Only senders holding FunApplication.BROADCAST_PERMISSION can reach the receiver.
		registerReceiver(mReceiver, intentFilter, FunApplication.BROADCAST_PERMISSION, null);
		// The listener is attached once per helper; pauseP2p detaches it and drops the helper, so
		// the next resumeP2p attaches it again.
		if (p2pHelper == null) {
			p2pHelper = P2pHelper.getInstance(FunApplication.getInstance());
			p2pHelper.setBufferProgressListener(this);
		}
		acquireWakeLock();
	}
	
	public void pauseP2p() {
		// Runs on the UI thread. The receiver and helper are dropped so resumeP2p recreates them,
		// and the download speed limit is set to 20 * 1024 = 20480 before the wake lock is
		// released.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mReceiver != null) {
					unregisterReceiver(mReceiver);
				}

				mReceiver = null;

				if (p2pHelper != null) {
					p2pHelper.deleteKernelBadTask();
					p2pHelper.detachBufferProgressListener();
					p2pHelper.setP2PDownloadSpeedLimit(20 * 1024);
				}
				p2pHelper = null;

				// 释放唤醒锁
				releaseWakeLock();
			}
		});

	}

	private void acquireWakeLock() {
		// 保持屏幕激活
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The wake lock is created and acquired once; later calls reacquire it only if it is not
		// held.
		if (mWakeLock == null) {
			PowerManager manager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// A bright-screen lock; ON_AFTER_RELEASE resets the user-activity timer on release, so
			// the screen stays on a little longer.
			mWakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, TAG);
			mWakeLock.acquire();
		} else if (mWakeLock == null || !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Releases only a held lock; the keep-screen-on flag is cleared in every case.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	public int onChange(long progress, long downloadSpeed, long downloadProgress) {
		StringBuilder sb = new StringBuilder();
		sb.append("progress[").append(progress).append("]");
		sb.append("   downloadSpeed{").append(downloadSpeed).append("}");
		// Always returns 0.
		return 0;
	}

	private BroadcastReceiver mSurfaceStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing before reposting keeps at most one mOnResumeRunnable queued.
			if (ACTION_SURFACE_RESUME.equals(intent.getAction())) {
				mUiHandler.removeCallbacks(mOnResumeRunnable);
				mUiHandler.postDelayed(mOnResumeRunnable, 0);
			}
		}
	};
}

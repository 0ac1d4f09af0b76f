/*
 * Runs video playback for a single media item, either a plain URI or an fsp URI whose stream comes
 * from a local P2P task, and drives the on-screen panels, play-history saving and playback reports
 * around it. onCreate builds the views and fragments, registers the broadcast receiver and starts
 * a history read. That read calls back initUiCallBackData, which configures the fragments and
 * calls initPlayData. For fsp sources, play starts later, when a PLAY_P2P broadcast supplies the
 * local URL and posts EVENT_PLAY. The EVENT_PLAY handler runs on its own thread and waits on
 * SYNC_Playing until mPlayerStatus leaves PREPARING and PREPARED. It then starts the player.
 * Player callbacks post to UiHandler, which does all view work on the main thread.
 */
package com.milavia.tv.player;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.baidu.cyberplayer.core.BVideoView;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.p2p.P2PBufferManager;
import com.milavia.tv.p2p.P2pHelper;
import com.milavia.tv.player.entity.EpisodeInfo;
import com.milavia.tv.player.entity.LiveSessionData;
import com.milavia.tv.player.entity.PlayerInfo;
import com.milavia.tv.player.entity.ReportAssistant;
import com.milavia.tv.player.states.PlayerBaseActivity;
import com.milavia.tv.utils.AnimationUtil;
import com.milavia.tv.utils.Constans;
import com.milavia.tv.utils.NetWorkUtil;
import com.milavia.tv.utils.PlayUtil;
import com.milavia.tv.utils.StringUtil;
import com.milavia.tv.utils.report.ReportHelper;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.player.utils.ObrilorViewFlipper;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.LogUtil;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PUtils;

/**
 * Receives the player view's prepared, completion, error, info and buffer callbacks, the P2P
 * buffer progress callback and the asynchronous history-read callback, and routes each into the
 * handlers and report objects below.
 */
public class VideoPlayerActivity extends PlayerBaseActivity implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, P2PBufferManager.OnBufferProgressChange, AsynReadDbData.AsynUIData {
    private final String TAG = "VideoPlayerActivity";

    private final String AK = "YOUR_BAIDU_AK";
    private final String SK = "YOUR_BAIDU_SK";

    /**
     * Compared against getDuration() minus getCurrentPosition() in MSG_PROGRESS, in whatever units
     * those methods return. The next-episode indicator is offered only while the remaining amount
     * is above 0 and at most 60.
     */
    protected static final int INTERVAL_SHOW_INDICATOR = 60;
    /**
     * Milliseconds between MSG_PROGRESS ticks; each tick re-posts itself with this delay until
     * something removes it.
     */
    protected static final long PROGRESS_DELAY = 5000;

    private RelativeLayout mViewHolder = null;
    private View mTipView;
    private TextView mTipOkTv;
    private TextView mTipClarityTv;
    private ImageView mCacheBuffer;
    private Animation mOperatingAnim;
    private ImageView mLogoIcon;

    private TextView mVideoTitle;
    private RelativeLayout mVideoTitleLayout;
    protected TextView mEpisodeIndicator;
    
    private MenuFragment mMenuFragment;
    private ControlPanelFragment mControlPanelFragment;
    private ExitFragment mExitFragment;
    private ErrorFragment mErrorFragment;
    /**
     * Path handed to setVideoPath by EventHandler. It is set from a non-fsp URI and replaced by
     * the P2P URL when P2P playback is active and that URL is non-null.
     */
    private String mVideoSource = null;
    private BVideoView mBVideoView = null;
    /**
     * Taken from the intent's isHW extra, defaulting to true, and mapped to decode mode 0 when
     * true and 1 when false.
     */
    private boolean mIsHwDecode = true;
    /** 内核播放状态锁 */
    private final Object SYNC_Playing = new Object();
    private LinearLayout mPlayLoadingLayout;
    /**内核播放事件 */
    private final int EVENT_PLAY = 0;

    /**
     * What codes for UiHandler. Together with the values 4 to 10 declared further down, they must
     * stay distinct because a single switch dispatches them. EVENT_PLAY goes to EventHandler
     * instead, so its value 0 cannot clash with these.
     */
    private final int MSG_PREPARED = 1;
    private final int BUFFER_ERROR = 2;
    private final int ON_ERROR = 3;

    // 电源键管理
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Background thread for EVENT_PLAY. That work can block in SYNC_Playing.wait(), so it must not
     * run on the main thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    /**
     * Milliseconds between onPrepared and MSG_PREPARED; the player is held paused by MSG_PAUSE
     * during this gap.
     */
    private final static int FIRST_PLAY_DELAY_TIME = 2000;
    /**首缓超时时间*/
    private static final int BUFFER_ERROR_DELAY = 45000;
    private final static int MSG_CHECK_SERVER_TIME = 10;
    
    // 内核缓冲状态
    private enum PLAYER_STATUS {
        /**
         * IDLE lets EVENT_PLAY start a source, PREPARING is set once start() is issued, PREPARED
         * is set in onPrepared, and COMPLETION is set only when the last episode ends with no next
         * one.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_COMPLETION
    };

    /**
     * Shared by the main thread and the event thread. Every change back to IDLE is made under
     * SYNC_Playing followed by notifyAll, so a blocked EVENT_PLAY re-checks its wait condition.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Resume position. EventHandler seeks to it once after setting the path, then clears it to 0
     * so later plays start from the beginning.
     */
    private int mLastPlayPosition = 0;
    /**
     * Set by reset() and cleared by initPlayData. While it is true, playComplete neither advances
     * to the next episode nor shows the completion view.
     */
    private boolean mUserPostiveExit = false;

    private ReportHelper mReportHelper;
    private ReportAssistant mReportAssistant;
    private PlayerInfo mPlayerInfo;
    private PlayHistoryDao mPlayHistoryDao;
    /**
     * Keeps the next-episode indicator to one showing per approach to the end. It is cleared in
     * onPrepared and again when the remaining time climbs back above the interval.
     */
    protected boolean mIndicatorShown = false;
    /**
     * Set from the media type in initUiCallBackData. It selects ExitFragment over MenuFragment for
     * clarity and key handling, and it suppresses progress ticks in start().
     */
    private boolean isLiveMedia = false;
    private PlayVideoBroadCast mReceiver;
    private CacheInfo mCacheInfo;
    /**
     * Hash of the current fsp task. sendTimeOutMessage compares it with the latest hash known to
     * P2PSeekTo.
     */
    private String p2pHashId;
    private static final int MSG_SHOW_INDICATOR = 4;
    private static final int MSG_HIDE_INDICATOR = 5;
    private static final int MSG_PROGRESS = 6;
    private static final int MSG_PAUSE = 7;
    private static final int MSG_SHOW_BUFFER = 8;
    private static final int MSG_HIDE_BUFFER = 9;
    
    
    /**
     * Created during activity construction, so it runs on the main thread and every case may touch
     * views. Player callbacks, the broadcast receiver and the event thread post here rather than
     * changing views themselves.
     */
    private Handler UiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives FIRST_PLAY_DELAY_TIME after onPrepared. It resizes the view and sets the
                // seek bar maximum to duration divided by the play step. For example, 3600 / 10
                // gives 360 steps. If the duration is shorter than one step, k is 0 and the
                // maximum is left untouched. start() then resumes playback and begins progress
                // ticks.
                case MSG_PREPARED:
                    initVideoRatioSize();
                    mTipView.setVisibility(View.INVISIBLE);
                    mCacheInfo.setVisibility(View.INVISIBLE);
                    mControlPanelFragment.initSpeedData(mBVideoView.getDuration());
                    int k = mBVideoView.getDuration()
                            / mControlPanelFragment.getPlayStep();
                    if (k > 0) {
                        mControlPanelFragment.setMax(k);
                        mControlPanelFragment
                                .setSpeed(mControlPanelFragment.getSlowSpeed());
                    }
                    mPlayLoadingLayout.setVisibility(View.GONE);
                    mCacheInfo.update(4, 0);
                    start();
                    LogUtil.e("VideoPlayerActivity", "MSG_PREPARED");
                    break;
                // Any pending hide is removed before the new one is scheduled, so a repeated show
                // keeps the text up for the full 10.5 seconds from the latest show.
                case MSG_SHOW_INDICATOR:
                    if (msg.obj != null && msg.obj instanceof String) {
                    	mIndicatorShown = true;
                        String indicatorStr = (String) msg.obj;
                        mEpisodeIndicator.setText(indicatorStr);
                        AnimationUtil.showIndicator(mEpisodeIndicator);
                        UiHandler.removeMessages(MSG_HIDE_INDICATOR);
                        UiHandler.sendEmptyMessageDelayed(MSG_HIDE_INDICATOR, 10 * 1000 + 500);
                    }
                    break;
                case MSG_HIDE_INDICATOR:
                    AnimationUtil.hideIndicator(mEpisodeIndicator);
                    break;
                // Posted by onPrepared and when the exit view opens for on-demand media.
                case MSG_PAUSE:
                    pause(true);
                    break;
                // The visibility checks keep the rotation from being restarted while it already
                // runs, and keep clearAnimation from running on a hidden view.
                case MSG_SHOW_BUFFER:
                    if (mCacheBuffer != null && mCacheBuffer.getVisibility() == View.GONE) {
                        mCacheBuffer.setVisibility(View.VISIBLE);
                        mCacheBuffer.startAnimation(mOperatingAnim);
                    }
                    break;
                case MSG_HIDE_BUFFER:
                    if (mCacheBuffer != null && mCacheBuffer.getVisibility() == View.VISIBLE) {
                        mCacheBuffer.clearAnimation();
                        mCacheBuffer.setVisibility(View.GONE);
                    }
                    break;
                // The local value is the remaining time, not the position. For example, duration
                // 2700 and position 2650 leave 50, which is at most 60, so the indicator is queued
                // if a next episode and a Chinese name exist. Each tick schedules the next one.
                case MSG_PROGRESS:
                    int currentPosition = getDuration() - getCurrentPosition();
                    if (currentPosition > 0 && currentPosition <= INTERVAL_SHOW_INDICATOR
                            && !mIndicatorShown) {
                        EpisodeInfo nextEpisodeInfo = mMenuFragment.getNextEpisodeInfo(mPlayerInfo);
                        if (mPlayerInfo != null && nextEpisodeInfo != null
                                && !TextUtils.isEmpty(mPlayerInfo.getName_cn())) {
                            String episodeTitle = PlayUtil.getVideoTitle(mPlayerInfo.getName_cn(),
                                    nextEpisodeInfo);
                            String format = getResources().getString(R.string.episode_indicator);
                            String indicatorTxt = String.format(format, episodeTitle);
                            Message indicatorMsg = UiHandler.obtainMessage(MSG_SHOW_INDICATOR,
                                    indicatorTxt);
                            UiHandler.sendMessage(indicatorMsg);
                        }
                    } else if (currentPosition > INTERVAL_SHOW_INDICATOR && mIndicatorShown) {
                        mIndicatorShown = false;
                    }
                    sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_DELAY);
                    break;
                // Fires when the first-buffer timeout expires. It acts only if onPrepared has not
                // yet moved the status past PREPARING. It then shows the error view and returns
                // the status to IDLE with notifyAll, so a later EVENT_PLAY is not left waiting.
                case BUFFER_ERROR:
                    if (mPlayerStatus.equals(PLAYER_STATUS.PLAYER_PREPARING)
                            && mErrorFragment != null) {
                        hideViewOnError();
                        if (mErrorFragment != null) {
                            mErrorFragment.showOnErrorView();
                        }
                        synchronized (SYNC_Playing) {
                            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                            SYNC_Playing.notifyAll();
                        }
                        P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel(
                                "handleMessage(Message msg) The player first buffer error");
                        LogUtil.e("VideoPlayerActivity", "--BUFFER_ERROR--="+System.currentTimeMillis());
                    }
                    LogUtil.e("VideoPlayerActivity", "---handleMessage()--");
                    break;
                // Posted by onError; progress ticks are stopped here because the player has been
                // stopped.
                case ON_ERROR:
                    hideViewOnError();
                    if (mErrorFragment != null) {
                        mErrorFragment.showOnErrorView();
                    }
                    removeMessages(MSG_PROGRESS);
                    break;
                // The server time string from the broadcast is parsed as a long and compared with
                // the current live session's end time; reaching or passing it shows the completion
                // view. A non-numeric string is caught and ignored, and an end time of 0 or less
                // skips the check.
                case MSG_CHECK_SERVER_TIME:
                    if (msg.obj != null && msg.obj instanceof String && mExitFragment != null) {
                    	String serverTime = (String)msg.obj;
                    	LogUtil.i("VideoPlayerActivity", "MSG_CHECK_SERVER_TIME serverTime=" + serverTime);
                    	LiveSessionData liveSessionData = mExitFragment.getCurrentLiveInfo();
                    	if (liveSessionData != null && liveSessionData.getEnd_time() > 0) {
                    		try {
                    			long nowTime = Long.parseLong(serverTime);
                    			long endTime = liveSessionData.getEnd_time();
                    			if (nowTime >= endTime) {
                    				showCompeleteView();
                    			}
                    		} catch (NumberFormatException e) {
                    			e.printStackTrace();
                    		}
                    	}
                    }
                    break;
            }
        }
    };

    /**
     * Called each time EVENT_PLAY starts the player, so every play gets a fresh report helper. It
     * clears both report flags and stamps the first-buffer, real-watch and first-buffer-time start
     * times with the current clock.
     */
    private void setReportValueOnStartPlay(){
    	mReportHelper = ReportUtil.initFbufferAndPlaytmReport();
        mReportAssistant = mReportHelper.getmReportAssistant();
        ReportUtil.setFristBufferReport(false);
        ReportUtil.setPlayTimeReport(false);
        //首缓总时长开始时间
        mReportHelper.getmFirstBufferReportInfo().setBufferTotalTime(System.currentTimeMillis());
        //真实播放时长开始时间
        mReportHelper.getmPlayTimeReportInfo().setRealWatchTime(System.currentTimeMillis());
        // 首缓时间
        mReportAssistant.setFirstBufferTime(System.currentTimeMillis());
        //当前播放时保存的字节数
        if (Build.VERSION.SDK_INT >= 8) {
            // TrafficStats.getTotalRxBytes exists only from API level 8, hence the version check;
            // the value is the device-wide received byte count at play start.
            mReportAssistant.setCurrentNetRate(TrafficStats.getTotalRxBytes());
        }
    }
    /*
     * 这个方法注意几点: 1、先清除之前提交的同类message
     * 2、网络不可用且不是当前播放任务时立即发送message，否则提交45秒的延迟message
     */
    private void sendTimeOutMessage(int what) {

        // Example: an fsp play with no network and a hash that is not the latest P2P hash fires
        // BUFFER_ERROR at once. With the network up, or with the same hash, the timeout fires only
        // after 45 seconds. A non-fsp play leaves isSameHash false, so only network state decides.
        if (UiHandler != null) {

            if (UiHandler.hasMessages(what)) {
                UiHandler.removeMessages(what);
                LogUtil.e("VideoPlayerActivity", "UiHandler.removeMessages(BUFFER_ERROR)");
            }

            boolean isSameHash = false;
            boolean isNetState = NetWorkUtil.isNetworkAvailable(getApplicationContext());
            if (!StringUtil.isEmpty(p2pHashId)) {
                isSameHash = p2pHashId.equals(P2PSeekTo.getInstance().getmLatestHashId());
            }
            if (!isNetState && !isSameHash) {
                UiHandler.sendEmptyMessage(what);
            } else {
                UiHandler.sendEmptyMessageDelayed(what, BUFFER_ERROR_DELAY);
            }
        }
    }
    
    /**
     * initUI must run before addListener because it creates the player view. initReportData must
     * run before initUiData because the asynchronous callback writes into mReportAssistant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        
        // 设置线程的优先级
        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that has not started.
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        
        initUI();
        
        mReceiver = new PlayVideoBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obrilor.video.mobile.PLAY_P2P");
        intentFilter.addAction("com.milavia.tv.server.time");
        // Only senders holding FunApplication.BROADCAST_PERMISSION can deliver these two actions.
        registerReceiver(mReceiver, intentFilter, FunApplication.BROADCAST_PERMISSION, null);
        addListener();
        initReportData();
        initUiData();
    }
    /**
     * 保持屏幕不休眠
     */
    private void acquireWakeLock() {
        // The keep-screen-on flag and the wake lock are both set here on every onResume. The lock
        // object is created once and re-acquired after onPause has released it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, VideoPlayerActivity.class.getName());
            mWakeLock.acquire();
        }else if(mWakeLock != null && !mWakeLock.isHeld()){
            mWakeLock.acquire();
        }
    }
    /**
     * 释放屏幕休眠锁
      */
    private void releaseWakeLock() {
        // The held check matters because releasing a reference-counted wake lock that is not held
        // throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void initUI() {
        mViewHolder = (RelativeLayout) findViewById(R.id.video_player_view_holder);
        mPlayLoadingLayout = (LinearLayout) findViewById(R.id.video_player_loading);
        mTipView = findViewById(R.id.video_player_loading_bottom_tip);
        mTipOkTv = (TextView) findViewById(R.id.video_player_loading_bottom_tip_ok);
        mTipClarityTv = (TextView) findViewById(R.id.video_player_loading_bottom_tip_clarity);
        
        mCacheBuffer = (ImageView) findViewById(R.id.video_player_cache_buffer_iv);
        
        // The linear interpolator makes the buffer spinner rotate at constant speed instead of
        // easing in and out.
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.buffer_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mOperatingAnim.setInterpolator(lin);

        

        mLogoIcon = (ImageView) findViewById(R.id.video_player_logo_icon);
        mLogoIcon.setVisibility(View.GONE);

        mVideoTitle = (TextView) findViewById(R.id.video_player_title);
        mVideoTitleLayout = (RelativeLayout) findViewById(R.id.video_player_title_layout);
        
        // The cache view starts visible at zero progress; onChange updates it only while it is
        // shown.
        mCacheInfo = (CacheInfo) findViewById(R.id.cache_info);
        mCacheInfo.setVisibility(View.VISIBLE);
        mCacheInfo.update(0, 0);

        mEpisodeIndicator = (TextView) findViewById(R.id.episode_indicator);
        // The flipper is hidden and made non-focusable so it cannot take D-pad focus from the
        // player panels.
        ObrilorViewFlipper flipper = (ObrilorViewFlipper) findViewById(R.id.playerflipper);
        flipper.setFocusable(false);
        flipper.setVisibility(View.GONE);

        // Credentials are set before the player view is constructed. Cache info from the view
        // itself is turned off because CacheInfo shows progress instead.
        BVideoView.setAKSK(AK, SK);
        mBVideoView = new BVideoView(this);
        mBVideoView.showCacheInfo(false);
        mViewHolder.addView(mBVideoView);
        // Menu, exit and error fragments are added hidden, while the control panel is added
        // visible. The key and touch handlers rely on isAdded and isVisible for these four.
        addMenuFragment();
        addControlPanelFragment();
        addExitFragment();
        addErrorFragment();
    }

    private void addListener() {
        mBVideoView.setOnPreparedListener(this);
        mBVideoView.setOnCompletionListener(this);
        mBVideoView.setOnErrorListener(this);
        mBVideoView.setOnInfoListener(this);
        mBVideoView.setOnPlayingBufferCacheListener(this);
        // Registers this activity for P2P buffer progress, delivered to onChange; onDestroy
        // detaches it.
        P2pHelper.getInstance(getApplicationContext()).setBufferProgressListener(this);
    }

    @Override
    public void initPlayData(Intent intent, boolean chgClarity) {
        if (intent == null) {
            return;
        }
        mIsHwDecode = getIntent().getBooleanExtra("isHW", true);
        // 0：硬解 1：软解
        int decodeMode = mIsHwDecode ? 0 : 1;
        mBVideoView.setDecodeMode(decodeMode);
        mReportAssistant.setPlayerType(String.valueOf(decodeMode));

        mUserPostiveExit = false;
        mCacheInfo.setVisibility(View.VISIBLE);

        String clarity = "";
        String clarityName ="";
        if (isLiveMedia) {
        	clarity = mExitFragment.getCurrentClarity();
        	clarityName = mExitFragment.getClarityName(clarity);
        } else {
        	clarity = mMenuFragment.getCurrentClarity();
        	clarityName = mMenuFragment.getClarityName(clarity);
        }
        mReportAssistant.setClarity(ReportUtil.getClartityReportType(clarity));

        if (mCacheInfo != null && mVideoTitle.getText() != null) {
            String videoTitle = mVideoTitle.getText().toString();
            if (chgClarity && !TextUtils.isEmpty(clarityName)) {
                videoTitle = videoTitle + " " + clarityName;
            }
            mCacheInfo.setCacheText(videoTitle);
        } else {
            mCacheInfo.hideLoadingVideoTitle();
        }

        // Clears the P2P URL so EventHandler, which prefers that URL, does not reuse one from an
        // earlier task.
        P2pHelper.getInstance(getApplicationContext()).setVideoUrl("");

        Uri uri = null;
        if ((uri = intent.getData()) != null) {
            String fspStr = null;
            String scheme = uri.getScheme();
            // fsp path: stype 2 is reported, the hash is extracted from the URL, and the previous
            // task is deleted before the new one executes. Nothing is posted to EventHandler here;
            // play begins when the PLAY_P2P broadcast arrives with the local URL.
            if (scheme != null && scheme.startsWith("fsp")) {
                mReportAssistant.stype = 2;
                fspStr = uri.toString();
                String tileName = PlayUtil.getMediaName(fspStr);
                
                p2pHashId = P2PUtils.getP2PHashIdByFspurl(fspStr);
                mReportAssistant.setInfoHashId( p2pHashId);
                mReportAssistant.setServerIP("127.0.0.1");
                
				mReportHelper.getmFirstBufferReportInfo().setInfoHashId( p2pHashId);

                // fsp补全
                String finlaCompleteFsp = PlayUtil.addLackFspField(fspStr, null,
                        null);

                P2pHelper.getInstance(getApplicationContext()).deletePrevTaskBefore(
                        p2pHashId);
                P2pHelper.getInstance(getApplicationContext()).executeP2pPlay(finlaCompleteFsp, tileName, clarityName);
            } else {
                // Plain path: stype 1. A URI with a scheme is used whole; one without a scheme
                // contributes only its path, for example a bare file path.
                mReportAssistant.stype = 1;
                if (scheme != null) {
                    mVideoSource = uri.toString();
                } else {
                    mVideoSource = uri.getPath();
                }
                mEventHandler.sendEmptyMessage(EVENT_PLAY);
            }
        }
    }

    private void initReportData(){
    	mReportHelper = ReportUtil.initFbufferAndPlaytmReport();
        mReportAssistant = mReportHelper.getmReportAssistant();
    }
    /**
     * The history read runs on the AsyncTask thread pool and reports back through
     * initUiCallBackData, which starts the play.
     */
    private void initUiData(){
    	mPlayHistoryDao = PlayHistoryDao.getInstance(getApplicationContext());
        AsynReadDbData asynReadDbData = new AsynReadDbData();
        asynReadDbData.setmAsynUIData(this);
        asynReadDbData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        LogUtil.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        //屏幕休眠不再保持锁屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseWakeLock();

        // Saves history for on-demand media only. A prepared player saves its current position, a
        // finished one saves 0 so the next visit starts from the beginning, and any other state
        // saves the position originally loaded, when player info exists.
        if(!isLiveMedia){//添加播放记录
            if(mPlayerStatus.equals(PLAYER_STATUS.PLAYER_PREPARED)){
                mPlayHistoryDao.recordPlayHistory(mPlayerInfo, mMenuFragment.getCurrentClarity(), mMenuFragment.getUserPlayPosition(), getCurrentPosition(),
                        mMenuFragment.getCurrentLanguage());
            }else if(mPlayerStatus.equals(PLAYER_STATUS.PLAYER_COMPLETION)){
                mPlayHistoryDao.recordPlayHistory(mPlayerInfo, mMenuFragment.getCurrentClarity(), mMenuFragment.getUserPlayPosition(), 0,
                        mMenuFragment.getCurrentLanguage());
            }else{
                if(mPlayerInfo !=null){
                    mPlayHistoryDao.recordPlayHistory(mPlayerInfo, mMenuFragment.getCurrentClarity(), mMenuFragment.getUserPlayPosition(), mPlayerInfo.getPlay_position(),
                            mMenuFragment.getCurrentLanguage());
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown stops playback, ends the event thread and clears every pending message on both
        // handlers, so no delayed message can run against a destroyed activity.
        super.onDestroy();

        releaseWakeLock();
        mWakeLock = null;
        mBVideoView.stopPlayback();
        mHandlerThread.quit();
        // The interrupt wakes an EVENT_PLAY blocked in wait(); its catch block then returns
        // without playing.
        mHandlerThread.interrupt();
        UiHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);

        P2pHelper.getInstance(getApplicationContext()).deleteKernelBadTask();
        P2pHelper.getInstance(getApplicationContext()).detachBufferProgressListener();
        // Applies a P2P download speed limit of 20 * 1024 after leaving the player.
        P2pHelper.getInstance(getApplicationContext()).setP2PDownloadSpeedLimit(20*1024);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        cancelVolley();
        LogUtil.v(TAG, "onDestroy");
    }

    private void cancelVolley() {
        RequestQueue requestQueue = FunApplication.getInstance().getVolleyQueue();
        if (requestQueue != null) {
            // Cancels only the queued requests tagged with Constans.TAG_VOLLEY.
            requestQueue.cancelAll(Constans.TAG_VOLLEY);
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
        // The spinner is shown only when the loading layout is not visible, so first buffering
        // uses the loading screen and later stalls use the spinner. The stall start is stamped for
        // startBufferReport.
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        	if (!mPlayLoadingLayout.isShown()) {
        		UiHandler.sendEmptyMessage(MSG_SHOW_BUFFER);
        	}
        	P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel("MEDIA_INFO_BUFFERING_START");
        	setBufferStartReportValue();
        	LogUtil.e("VideoPlayerActivity", "onInfo MEDIA_INFO_BUFFERING_START701");
        	
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
        	startBufferReport();
        	UiHandler.sendEmptyMessage(MSG_HIDE_BUFFER);
        	P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel("MEDIA_INFO_BUFFERING_END");
        	LogUtil.e("VideoPlayerActivity", "onInfo MEDIA_INFO_BUFFERING_END702");
            break;
        default:
            break;
        }
        // Returning false leaves the info event unconsumed.
        return false;
    }
    /**
     * Stamps a stall's start time, counts it and records the position where it began.
     */
    private void setBufferStartReportValue(){
    	mReportAssistant.startStuckTime = System.currentTimeMillis();
    	mReportAssistant.stuckNum++;
    	mReportAssistant.setBufferingPostion(getCurrentPosition());
    }
    /**
     * Stall length is end minus start. For example, start 1000 and end 4500 add 3500 to the total.
     * With no recorded start, 45000 is used instead. A stall while the user drags is reported as a
     * drag buffer, and the drag flag is cleared. Any other stall is reported as stuck.
     */
    private void startBufferReport(){
    	//本次卡顿的结束时间
    	mReportAssistant.endStuckTime = System.currentTimeMillis();
    	
    	//当前卡顿时长
    	if(mReportAssistant.startStuckTime >0){
    		mReportAssistant.currentStuckTime =  mReportAssistant.endStuckTime - mReportAssistant.startStuckTime ;
    	}else{
    		mReportAssistant.currentStuckTime = BUFFER_ERROR_DELAY;
    	}
    	
    	//累计卡顿时长
    	mReportAssistant.totalStuckTime += mReportAssistant.currentStuckTime;
    	
            // 拖拽引起的BUFFERING_START，系统会回调
    	if (mControlPanelFragment != null
    			&& mControlPanelFragment.isUserDragging()) {
    		ReportUtil.doDragBufferReport(mReportAssistant, mReportHelper);
            mControlPanelFragment.setUserDragging(false);
    	} else {
    		ReportUtil.doStuckBufferReport(mReportAssistant, mReportHelper);
    	}
    }
    @Override
    public void onPlayingBufferCache(int percent) {
        LogUtil.i(TAG, "----onPlayingBufferCache()---percent="+percent);
    }

    /**
     * Reports first buffer as -100 and returns the status to IDLE with notifyAll, so a retry's
     * EVENT_PLAY is not blocked. The view work is posted to UiHandler. Returning true marks the
     * error as handled.
     */
    @Override
    public boolean onError(int what, int extra) {
        LogUtil.i(TAG, "----onError()---what="+what+" extra="+extra);
        mReportHelper.getmFirstBufferReportInfo().setBufferOk("-100");
        ReportUtil.doFirstBufferReport(mReportHelper, mReportAssistant);
        P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel("play Error  what="+what+ " extra="+extra+" hashid="+P2PSeekTo.getInstance().getmLatestHashId());
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notifyAll();
        }
        UiHandler.sendEmptyMessage(ON_ERROR);
        return true;
    }

    @Override
    public void onCompletion() {
        LogUtil.v(TAG, "onCompletion");
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notifyAll();
        }
        UiHandler.removeMessages(MSG_PROGRESS);
        playComplete();
    }
    /**
     * 播放完成后播放下一集，没有下一集时显示播放完成视图
     */
    private void playComplete() {
        // Once reset() has marked the stop as user-driven, completion neither advances nor shows
        // the completion view.
        if (!mUserPostiveExit) {
            if (mMenuFragment.canPlayNext()) {
                mMenuFragment.playNext();
            } else {
                mPlayerStatus = PLAYER_STATUS.PLAYER_COMPLETION;
                showCompeleteView();
            }
        }
    }

    /**
     * 显示播放完成视图
     */
    private void showCompeleteView() {
        // Everything happens only when the control panel exists. The menu and panel are hidden,
        // on-demand media hands the related-media view to the exit fragment, and the completion
        // view is shown with the current title.
        if (mControlPanelFragment != null) {
            if (mControlPanelFragment.isPauseShowing()) {
                mControlPanelFragment.showPauseLayout();
            }
            if (mMenuFragment != null && mMenuFragment.isAdded()) {
                mMenuFragment.hide();
            }
            mControlPanelFragment.hide();
            if (mExitFragment != null) {
                if (!isLiveMedia) {
                    mExitFragment.addRelatedView(mControlPanelFragment.getmRelatedView());
                }
                
                if (mVideoTitle != null && mVideoTitle.getText() != null ) {
                	mExitFragment.showCompeleteView(mVideoTitle.getText().toString());
                }
            }
        }
    }

    @Override
    public void onPrepared() {
        LogUtil.v(TAG, "onPrepared");
        P2pHelper.getInstance(getApplicationContext()).onBufferComplete();
        mReportHelper.getmFirstBufferReportInfo().setBufferOk("0");
        ReportUtil.doFirstBufferReport(mReportHelper, mReportAssistant);
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        LogUtil.i("P2PBufferManager", " buffer succ");
        mIndicatorShown = false;
        UiHandler.sendEmptyMessage(MSG_PAUSE);
        String reportKernelPreparedInfo = "time:"+System.currentTimeMillis()+ "VideoHeight:"+mBVideoView.getVideoHeight()+"videowidth:"+mBVideoView.getVideoWidth()+"width:"+mBVideoView.getWidth()+"height:"+mBVideoView.getHeight()+"SystemUiVisibility:"+mBVideoView.getSystemUiVisibility();
        LogUtil.i(TAG ,"reportKernelPreparedInfo==="+ reportKernelPreparedInfo);
		P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel(reportKernelPreparedInfo);
        
        // 首次播放
        UiHandler.sendEmptyMessageDelayed(MSG_PREPARED, FIRST_PLAY_DELAY_TIME);
    }

    /**
     * videoRatio 视频源原始比例
     * screenRatio 屏幕比例
     */
    private void initVideoRatioSize() {

        // Example: 640x480 on a 1920x1080 screen fits, and its ratio 1.33 is below 1.78, so width
        // becomes 1080*640/480 = 1440 by 1080. Example: 3840x1600 does not fit, and l = max(2.0,
        // 1.48) = 2, giving 1920x800. Zero video dimensions reach an integer division by zero,
        // which the catch absorbs, leaving the layout unchanged.
        try {
            int videoWidth = mBVideoView.getVideoWidth();
            int videoHeight = mBVideoView.getVideoHeight();
            int screenWidth = FunApplication.getInstance().mScreenWidthPixels;
            int screenHeight = FunApplication.getInstance().mScreenHeightPixels;

            int scaleWidth = screenWidth;
            int scaleHeight = screenHeight;
            // 视频不大于屏幕时按原始比例放大，否则按比例缩小至屏幕内
            if (videoWidth <= screenWidth && videoHeight <= screenHeight) {
                float videoRatio = ((float) videoWidth) / videoHeight;
                float screenRatio = ((float) screenWidth) / screenHeight;
                LogUtil.e(TAG, "initVideoRatioSize() videoRatio="+videoRatio+"  screenRatio="+screenRatio);
                if (videoRatio > screenRatio) {
                    scaleHeight = screenWidth * videoHeight / videoWidth;
                } else {
                    scaleWidth = screenHeight * videoWidth / videoHeight;
                }
            } else {
                float widthRatio = ((float) videoWidth) / screenWidth;
                float heigthRatio = ((float) videoHeight) / screenHeight;
                float l = Math.max(widthRatio, heigthRatio);
                scaleWidth = (int) Math.ceil(videoWidth / l);
                scaleHeight = (int) Math.ceil(videoHeight / l);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewHolder
                    .getLayoutParams();
            lp.width = scaleWidth;
            lp.height = scaleHeight;
            LogUtil.e(TAG, "initVideoRatioSize() videoWidth="+videoWidth+"  videoHeight="+videoHeight+" scaleWidth="+scaleWidth+" scaleHeight="+scaleHeight);            mViewHolder.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last ACTION_DOWN; onTouchEvent uses it to measure whether a touch was a short
     * tap.
     */
    private long mTouchTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handeld = false;
        LogUtil.i(TAG, "onTouchEvent() event action ="+event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchTime = System.currentTimeMillis();
            handeld = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 点击响应
            if (System.currentTimeMillis() - mTouchTime < 400) {
                // 缓冲状态点击,不响应
                if (mPlayLoadingLayout.isShown() == false) {
                    onTouchControlPanel();
                }
            }
            handeld = true;
        }
        return handeld;
    }

    /**
     * If the control panel fragment is not attached, a new instance is added rather than shown.
     */
    private boolean onTouchControlPanel() {
        if (!mControlPanelFragment.isAdded()) {
            addControlPanelFragment();
        } else {
            mControlPanelFragment.showControlPanel();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	LogUtil.i(TAG, "onKeyDown() keyCode="+keyCode+" ation = " +event.getAction());
        boolean handled = true;
        if (mMenuFragment.isAdded() && mMenuFragment.isVisible()) {
        	// 选集/清晰度面板
            if (keyCode == KeyEvent.KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_BACK) {
            	handled = onKeyMenu();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else if (mExitFragment.isVisible()) {
            // 1）退出详情
            // 2）播放完成
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isLiveMedia) {
                    // 直播退出详情隐藏清晰度选择面板
                	mExitFragment.hide();
				} else {
					// After completion, Back hides the exit view and leaves. In any other state,
					// Back resumes playback and returns to the video.
					if (mPlayerStatus.equals(PLAYER_STATUS.PLAYER_COMPLETION)) {
						// 播放完成状态回退至VideoListActivity，其他状态返回至视频播放页
						mExitFragment.hide();
						onBackPress();
					} else {
						start();
						mExitFragment.hide();
					}
				}
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            	// Menu opens the menu only when the exit fragment is not showing its exit view.
            	if (!mExitFragment.isExitView()) {
            		handled = onKeyMenu();
				}
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else if (mControlPanelFragment.isPauseShowing()) {
            // 暂停操作
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mControlPanelFragment.showPauseLayout();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else if (mErrorFragment.isVisible()) {
            handled = super.onKeyDown(keyCode, event);
        } else if (!mPlayLoadingLayout.isShown()
                && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            handled = onKeyMenu();
        } else if (!mPlayLoadingLayout.isShown()
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
        	// For live media, seeking is replaced by a tip. The hasMessages check stops repeated
        	// presses from stacking messages.
        	if (isLiveMedia) {
        		if (!UiHandler.hasMessages(MSG_SHOW_INDICATOR)) {
        			Message indicatorMsg = UiHandler.obtainMessage(MSG_SHOW_INDICATOR,
                            getResources().getString(R.string.player_living_tip));
                    UiHandler.sendMessage(indicatorMsg);
        		}
			} else {
				// Report positions are the player position multiplied by 1000; both drag and start
				// positions take the same value.
				mReportAssistant.setDragStartPostion( getCurrentPosition()*1000 );
				mReportAssistant.setStartPostion( getCurrentPosition()*1000 );
	            handled = mControlPanelFragment.onKeyDown(keyCode, event);
			}
        } else if (!mPlayLoadingLayout.isShown()
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            if (mControlPanelFragment != null) {
                if (mControlPanelFragment.isPauseShowing()) {
                    mControlPanelFragment.showPauseLayout();
                }
                mControlPanelFragment.hide();
                if (mExitFragment != null) {
                    if (!isLiveMedia) {
                    	// On-demand media is paused before the exit view opens; start() resumes it
                    	// when Back closes that view.
                    	UiHandler.sendEmptyMessage(MSG_PAUSE);
                    	mExitFragment.addRelatedView(mControlPanelFragment.getmRelatedView());
					}
                    mExitFragment.showExitView();
                }
            }
        } else if (mPlayLoadingLayout.isShown() && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean handled = true;
    	// For live media, OK or center opens the live session list only when no loading, error or
    	// menu panel is up. Otherwise, left, right and OK go to the control panel when no overlay
    	// is visible.
    	if (isLiveMedia &&// 如果是直播视频，可查看直播场次
    			!mPlayLoadingLayout.isShown() // 可播放状态
    			&& !mErrorFragment.isVisible()// 错误提示面板
    			&& !mMenuFragment.isVisible() // 选集面板
    			&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
    		mExitFragment.showLiveSessionView();
		} else if (!mPlayLoadingLayout.isShown()	// 可播放状态
				&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && !mExitFragment.isVisible()// 退出面板
                && !mErrorFragment.isVisible() // 错误提示面板
                && !mMenuFragment.isVisible()) {// 选集面板
            // 只有在视频播放暂停或播放状态下才处理事件
            handled = mControlPanelFragment.onKeyUp(keyCode, event);
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onBackPress() {
        // Pending delayed messages are removed so none fire while the activity finishes. First
        // buffer is reported as -3, and the play-time report uses break reason 1 with the end
        // position multiplied by 1000.
        UiHandler.removeMessages(MSG_CHECK_SERVER_TIME);
        UiHandler.removeMessages(MSG_PREPARED);
        UiHandler.removeMessages(MSG_PROGRESS);
        
        mReportHelper.getmFirstBufferReportInfo().setBufferOk("-3");
        ReportUtil.doFirstBufferReport(mReportHelper, mReportAssistant);
       
        mReportAssistant.setEndPostion( getCurrentPosition()*1000 );
        mReportHelper.getmPlayTimeReportInfo().setPlayBreakReason("1");//退出
        ReportUtil.doPlayTimeReport(mReportHelper, mReportAssistant);
        finish();
    }

    public void hideControlView() {
        if (mControlPanelFragment != null) {
            mControlPanelFragment.hide();
        }
        if (mPlayLoadingLayout != null) {
            mPlayLoadingLayout.setVisibility(View.GONE);
        }
        if (mMenuFragment != null && mMenuFragment.isAdded()) {
            mMenuFragment.hide();
        }

        if (mExitFragment != null) {
            mExitFragment.hide();
        }
    }

    /**
     * Stops playback and hides the player view; retryPlayOnError makes the view visible again
     * before replaying.
     */
    public void hideViewOnError() {
        hideControlView();
        UiHandler.sendEmptyMessage(MSG_HIDE_BUFFER);
        mLogoIcon.setVisibility(View.GONE);
        mBVideoView.stopPlayback();
        mBVideoView.setVisibility(View.GONE);
    }

    /**
     * Toggles the live clarity view or the on-demand menu, hiding other panels first when opening.
     * Both branches return true, so the key is always consumed.
     */
    private boolean onKeyMenu() {
    	boolean handled = false;
    	if (isLiveMedia) {
    		if (mExitFragment.isVisible()) {
    			mExitFragment.hide();
    		} else {
    			hideOtherView();
    			mExitFragment.showClarityView();
    			sendMsgFadeOut();
    		}
    		handled = true;
		} else {
			if (mMenuFragment.isVisible()) {
				mMenuFragment.hide();
			} else {
				hideOtherView();
				mMenuFragment.show();
				sendMsgFadeOut();
			}
			handled = true;
		}
        return handled;
    }

    private void hideOtherView() {
        if (mControlPanelFragment.isPauseShowing()) {
            mControlPanelFragment.showPauseLayout();
        }
        if (mControlPanelFragment.isShowing()) {
            mControlPanelFragment.hide();
        }
        if (mExitFragment.isVisible()) {
            mExitFragment.hide();
        }
    }

    /**
     * Each add method creates a fresh fragment and commits allowing state loss, so a commit after
     * state saving does not throw.
     */
    public void addErrorFragment() {
        mErrorFragment = new ErrorFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.no_net_error_fragment, mErrorFragment);
        fragmentTransaction.hide(mErrorFragment);
        fragmentTransaction.commitAllowingStateLoss();
    };

    public void addControlPanelFragment() {
        mControlPanelFragment = new ControlPanelFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
        fragmentTransaciton.add(R.id.video_player_controller_pannel, mControlPanelFragment);
        fragmentTransaciton.commitAllowingStateLoss();
    }

    public void addMenuFragment() {
        mMenuFragment = new MenuFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction menuTransaciton = fragmentManager.beginTransaction();
        menuTransaciton.add(R.id.video_player_controller_menu, mMenuFragment);
        menuTransaciton.hide(mMenuFragment);
        menuTransaciton.commitAllowingStateLoss();
    }

    private void addExitFragment() {
        mExitFragment = new ExitFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
        fragmentTransaciton.add(R.id.video_player_exit_panel, mExitFragment);
        fragmentTransaciton.hide(mExitFragment);
        fragmentTransaciton.commitAllowingStateLoss();
    }

    @Override
    public void setVideoTitle(String title) {
        if (!StringUtil.isEmpty(title)) {
            mVideoTitle.setText(title);
        }
    }

    @Override
    public void showVideoTitle() {
        mVideoTitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoTitle() {
        mVideoTitleLayout.setVisibility(View.GONE);

    }

    @Override
    public void start() {
    	// 暂停时间统计
    	mReportAssistant.startPauseTime = System.currentTimeMillis();
    	mReportAssistant.totalPauseTime += (mReportAssistant.startPauseTime - mReportAssistant.endPauseTime);
        mBVideoView.resume();
        if (!isLiveMedia) {
            UiHandler.sendEmptyMessage(MSG_PROGRESS);
		}
    }
    
    @Override
    public void pause(boolean showPauseLayout) {
    	mReportAssistant.pauseNum++;
    	// 暂停时间统计
    	mReportAssistant.endPauseTime = System.currentTimeMillis();
        mBVideoView.pause();
        UiHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public int getDuration() {
        return mBVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mBVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mBVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mBVideoView.isPlaying();
    }

    @Override
    public void setmLastPlayPosition(int mLastPlayPosition) {
        this.mLastPlayPosition = mLastPlayPosition;
    }

    @Override
    public void reset() {
        mMenuFragment.hide();
        mExitFragment.hide();
        UiHandler.sendEmptyMessage(MSG_HIDE_BUFFER);
        mUserPostiveExit = true;
        mBVideoView.stopPlayback();
        mLogoIcon.setVisibility(View.GONE);
        mPlayLoadingLayout.setVisibility(View.VISIBLE);
        mCacheInfo.update(0, 0);
    }

    /**
     * 错误时重试
     */
    @Override
    public void retryPlayOnError() {
        if (mErrorFragment != null) {
            if (mErrorFragment.isAdded()) {
                mErrorFragment.hideErrorFragment();
            }
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmLastPlayPosition(getCurrentPosition());
        reset();
        mBVideoView.setVisibility(View.VISIBLE);

        FSP2P.getInstance(getApplicationContext()).p2pBeginTask(
                P2PSeekTo.getInstance().getmLatestHashId());
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(EVENT_PLAY);
        }
    }

    @Override
    public void initUiCallBackData(PlayerInfo playerData) {
        if(playerData != null){
        	
            mPlayerInfo = playerData;
            isLiveMedia = PlayUtil.isLive(mPlayerInfo.getMtype());
            
            if (isLiveMedia) {
            	mTipOkTv.setText(R.string.player_tip_live_ok);
            	mTipClarityTv.setText(R.string.player_tip_live_clarity);
            	mExitFragment.initData(mPlayerInfo);
            	mExitFragment.setReportHelper(mReportHelper);
				LiveSessionData liveSessionData = mExitFragment.getCurrentLiveInfo();
				mExitFragment.initVideoTitle(liveSessionData);
				mExitFragment.initVideoDefinitionBtn(liveSessionData);
			} else {
				mLastPlayPosition = playerData.getPlay_position();
				if (mMenuFragment != null) {
					mMenuFragment.initData(playerData);
					mMenuFragment.setmReportHelper(mReportHelper);
					EpisodeInfo episodeInfo = mMenuFragment.getCurrentEpisodeInfo(playerData);
					mMenuFragment.initVideoTitle(episodeInfo);
					mMenuFragment.initVideoDefinitionBtn(episodeInfo);
					mMenuFragment.initEpisodePanelData(playerData);
				}

				if (mControlPanelFragment != null) {
					mControlPanelFragment.setViewPagerAdapter(playerData.getRelate_media());
				}
			}
			setReportVaule(playerData);
			// 开始播放
			initPlayData(getIntent(), false);
        }
	}
    
    private void setReportVaule(PlayerInfo playingInfo){
    	mReportAssistant.setVideoType("1");
        mReportAssistant.setMediaType(playingInfo.getMtype());
        mReportAssistant.setMediaId(playingInfo.getMid());
    }
    
    /**
     * 设置进度条数据
     * @param percent 当前进度
     * @param speed 下载速度
     */
    @Override
    public int onChange(long percent, long speed) {
    	if( mCacheInfo.isShown() == true){
    		Log.d(TAG, Long.toString(percent) + "[]" + Long.toString(speed));
    		mCacheInfo.update((int)percent, (int)(speed/1024));
    	}
    	return 0;
    }
    
    /**
     * 内部类
     *
     */
    class PlayVideoBroadCast extends BroadcastReceiver {
        private final static String TAG = "PlayVideoBroadCast";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (context != null && intent != null) {
                String action = intent.getAction();
                LogUtil.e(TAG, "onReceive() action=" + action);
                if ("com.obrilor.video.mobile.PLAY_P2P".equals(action)) {
                    String videoUrl = intent.getStringExtra("playUrl");
                    if (!StringUtil.isEmpty(videoUrl)) {
                        P2pHelper.getInstance(context).setVideoUrl(videoUrl);
                        LogUtil.e(TAG, "onReceive() playUrl=" + videoUrl);
                        if (mEventHandler != null) {
                            if (mEventHandler.hasMessages(EVENT_PLAY)) {
                                mEventHandler.removeMessages(EVENT_PLAY);
                            }
                            mEventHandler.sendEmptyMessage(EVENT_PLAY);
                        }
                    }
                } else if ("com.milavia.tv.server.time".equals(action) && isLiveMedia) {
                	String time = intent.getStringExtra("server_time");
                	LogUtil.i(TAG, "onReceive() serverTime=" + time);
                	if (UiHandler != null && !StringUtil.isEmpty(time)) {
						if (UiHandler.hasMessages(MSG_CHECK_SERVER_TIME)) {
							UiHandler.removeMessages(MSG_CHECK_SERVER_TIME);
						}
						Message msg = UiHandler.obtainMessage(MSG_CHECK_SERVER_TIME, time);
						UiHandler.sendMessage(msg);
					}
				}
            }

        }
    }
    
    /**
     * 内部类
     *
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case EVENT_PLAY:
                synchronized (SYNC_Playing) {
                    // The while loop re-checks the status after every wake-up, so only a genuine
                    // return to IDLE or COMPLETION lets play proceed.
                    while (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARING
                            || mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                        try {
                            SYNC_Playing.wait();
                            LogUtil.v(TAG, "wait player status to idle");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                String videoUrl = P2pHelper.getInstance(VideoPlayerActivity.this).getVideoUrl();
                // When P2P playback is active, the URL from the P2P layer overrides any source set
                // by initPlayData.
                if (P2PUtils.isP2pPlay() && videoUrl != null)
                	mVideoSource = videoUrl;

                if (!StringUtil.isEmpty(mVideoSource)) {
                	LogUtil.e("-----mVideoSource----" + mVideoSource);
                    mBVideoView.setVideoPath(mVideoSource);
                    // The resume position is sent to both the P2P layer and the player before
                    // start, then cleared so it applies only once.
                    if (mLastPlayPosition > 0) {
                    	P2pHelper.getInstance(getApplicationContext()).seekToPostion(mLastPlayPosition);
                        mBVideoView.seekTo(mLastPlayPosition);
                        mLastPlayPosition =0;
                        
                    }
                    
                    // Start, the fresh report values and the 45 second first-buffer timeout happen
                    // only if the player is not already playing.
                    if(mVideoSource != null && !mBVideoView.isPlaying() ){
                        mBVideoView.start();
                        
                        setReportValueOnStartPlay();
                        sendTimeOutMessage(BUFFER_ERROR);
                    }
                	LogUtil.e(TAG, "mBVideoView.start() time="+System.currentTimeMillis());

                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }
                break;
            }
        }
    }
}

/*
 * A SurfaceView that plays one video URI through an AbstractPlayer while keeping two states:
 * mCurrentState for what the player is doing and mTargetState for what was last requested.
 * Playback opens only once both a URI (setVideoURI or setMediaData) and a surface (surfaceCreated)
 * exist. The player posts events to callbackHandler, which routes them to the on* methods; these
 * update state and forward to the listener from setPlayerListener. Seeks requested too early wait
 * in mSeekWhenPrepared and are applied in onPrepared or surfaceChanged. setScreenMode sizes the
 * view from display metrics and video size, and is deferred to onPrepared while the size is still
 * zero.
 */
package com.obrilor.player.play.funshionplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.obrilor.play.handlerThread.AbstractPlayer;
import com.obrilor.play.handlerThread.AbstractPlayerListener;
import com.obrilor.play.handlerThread.PlayerThread;
import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.player.play.domain.PlayerData;
import com.obrilor.player.utils.LogHelper;

import java.util.Map;

public class VideoViewPlayer extends SurfaceView implements AbstractPlayerListener, IPlayerInterface {
	protected static final String TAG = VideoViewPlayer.class.getSimpleName();
	Context mContext;

	/**
	 * When true, setScreenMode lays out inside a 16:9 box of full screen width instead of the
	 * whole screen.
	 */
	private boolean isSmallView;
	/**
	 * Cached video size; once positive, getVideoWidth and getVideoHeight return it outside mode 6
	 * instead of asking the player.
	 */
	int mVideoWidth;
	int mVideoHeight;
	/**
	 * Last size from surfaceChanged; playback resumes there only when it equals the cached video
	 * size.
	 */
	int mSurfaceWidth;
	int mSurfaceHeight;

	/**
	 * Bounds read only under screen mode 6, by getVideoWidth and getVideoHeight.
	 */
	private int mPreferWidth;
	private int mPreferHeight;

	/**
	 * Last mode passed to setScreenMode, stored even when that call could not lay anything out.
	 */
	private int screenMode;

	/**
	 * Mode remembered while the video size was zero before preparation; onPrepared applies it if
	 * no mode has been laid out yet.
	 */
	private int delayedScreenMode;

	private PlayerData mPlayerData;
	private Uri mUri;
	private Map<String, String> mHeaders;
	/**
	 * -1 means unknown; getDuration fetches and caches the first positive value.
	 */
	private int mDuration;

	/**
	 * mTargetState survives release(false), so a start requested before or during opening is still
	 * remembered after reopening.
	 */
	private int mCurrentState = STATE_IDLE;
	int mTargetState = STATE_IDLE;

	/**
	 * The order matters: isPrepared tests mCurrentState >= STATE_PREPARED, so prepared, playing,
	 * paused and completed all count as prepared.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;

	SurfaceHolder mSurfaceHolder = null;
	AbstractPlayer mMediaPlayer = null;
	private int mCurrentBufferPercentage;
	private boolean mCanPause;
	private boolean mCanSeekBack;
	private boolean mCanSeekForward;
	/**
	 * Milliseconds to seek to once the player can seek; 0 means nothing pending.
	 */
	int mSeekWhenPrepared;
	/**
	 * Once set it is always a ReportProxyCallbackListener, which may wrap a null callback.
	 */
	protected IplayerCallback listener;

	/** 硬解码or软解码 */
	private int mDecodeType = 1;
	
	 /***
     * 标记 是否已设置过屏幕比例
     */
    private boolean isScreenModeSet = false;
	
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * the view. Each message carries the MediaPlayer in obj and integer arguments in arg1 and
	 * arg2.
	 */
	private Handler callbackHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PlayerThread.MSG_PREPARED:
					onPrepared((MediaPlayer)msg.obj);
					break;
				case PlayerThread.MSG_BUFFER_UPDATE:
					onBufferingUpdate((MediaPlayer)msg.obj, msg.arg1);
					break;
				case PlayerThread.MSG_COMPLETION:
					onCompletion((MediaPlayer)msg.obj);
					break;
				case PlayerThread.MSG_INFO:
					onInfo((MediaPlayer)msg.obj, msg.arg1,msg.arg2);
					break;
				case PlayerThread.MSG_SEEK_COMPLETE:
					onSeekComplete((MediaPlayer)msg.obj);
					break;
				case PlayerThread.MSG_VIDEO_SIZE_CHANGED:
					onVideoSizeChanged((MediaPlayer)msg.obj, msg.arg1, msg.arg2);
					break;
				case PlayerThread.MSG_ERROR:
					onError((MediaPlayer)msg.obj, msg.arg1, msg.arg2);
					break;
				default:
					break;
			}

		}

	};

	public VideoViewPlayer(Context context) {
		super(context);
		initVideoView(context);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	public VideoViewPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView(context);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(VideoViewPlayer.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(VideoViewPlayer.class.getName());
	}

	/**
	 * Example: desiredSize 1280 with AT_MOST 1080 gives 1080, with EXACTLY 720 gives 720, and with
	 * UNSPECIFIED gives 1280.
	 */
	public int resolveAdjustedSize(int desiredSize, int measureSpec) {
		int result = desiredSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
			case MeasureSpec.UNSPECIFIED:
				/*
				 * Parent says we can be as big as we want. Just don't be larger
				 * than max size imposed on ourselves.
				 */
				result = desiredSize;
				break;

			case MeasureSpec.AT_MOST:
				/*
				 * Parent says we can be as big as we want, up to specSize.
				 * Don't be larger than specSize, and don't be larger than the
				 * max size imposed on ourselves.
				 */
				result = Math.min(desiredSize, specSize);
				break;

			case MeasureSpec.EXACTLY:
				// No choice. Do what we are told.
				result = specSize;
				break;
		}
		return result;
	}

	private void initVideoView(Context context) {
		mContext = context;
		mVideoWidth = 0;
		mVideoHeight = 0;
		// Registering mSHCallback lets the surface lifecycle drive openVideo and release.
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, null);
	}

	public void setVideoURI(Uri uri, Map<String, String> headers) {
		mUri = uri;
		mHeaders = headers;
		// Clears any pending seek, so a start position must be set after this call, as
		// setMediaData does.
		mSeekWhenPrepared = 0;
		// Returns at once while no surface exists; surfaceCreated then opens the video.
		openVideo();
		requestLayout();
		invalidate();
	}

	public void stopPlayback() {
		LogHelper.d(TAG,"stopPlayback");
		// Does nothing when no player exists; otherwise both states return to idle.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			LogHelper.d(TAG,"surfaceChanged,w:"+w+",h:"+h);
			mSurfaceWidth = w;
			mSurfaceHeight = h;
			// Resumes only when a start was requested and the surface already matches the video
			// size, applying a pending seek first.
			boolean isValidState = (mTargetState == STATE_PLAYING);
			boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
			if (mMediaPlayer != null && isValidState && hasValidSize) {
				if (mSeekWhenPrepared != 0) {
					seekTo(mSeekWhenPrepared);
				}
				start();
			}
			if(listener!=null){
				listener.surfaceChanged(holder, format, w, h);
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			LogHelper.d(TAG,"surfaceCreated");
			// The holder must be stored before openVideo, which returns early while it is null.
			mSurfaceHolder = holder;
			openVideo();
			if(listener!=null){
				listener.surfaceCreated(holder);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			LogHelper.d(TAG,"surfaceDestroyed");
			mSurfaceHolder = null;
			// The player is torn down with the surface, and passing true resets mTargetState to
			// idle as well.
			release(true);
			if(listener!=null){
				listener.surfaceDestroyed(holder);
			}
		}
	};

	/**
	 * Needs both a URI and a surface; with either missing it returns without touching any state.
	 */
	final void openVideo() {
		if (mUri == null || mSurfaceHolder == null) {
			return;
		}
		// Broadcasts a pause command to the platform music service so its audio stops before this
		// video opens.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);

		// false keeps mTargetState, so a start requested before reopening is not lost.
		release(false);
		try {
			mMediaPlayer = new AbstractPlayer(mContext,getHolder(),callbackHandler, mDecodeType);
			mMediaPlayer.create(mUri.toString());
			// reset duration
			mDuration = -1;
			mCurrentBufferPercentage = 0;
			// Stays preparing until the player posts MSG_PREPARED, which reaches onPrepared
			// through callbackHandler.
			mCurrentState = STATE_PREPARING;
		} catch (IllegalArgumentException ex) {
			LogHelper.w(TAG, "Unable to open content: " + mUri, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Only IllegalArgumentException is caught here; it is reported through onError with
			// the underlying MediaPlayer if the wrapper was already built, otherwise with null.
			onError(mMediaPlayer != null ? mMediaPlayer.getMediaPlayer() : null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogHelper.d(TAG, "onVideoSizeChanged, width:"+width+", height:"+height);
		// Sizes come from getVideoWidth and getVideoHeight rather than the message arguments, so
		// mode 6 scaling applies; a zero dimension leaves the surface size unchanged.
		mVideoWidth = getVideoWidth();
		mVideoHeight = getVideoHeight();

		if (mVideoWidth != 0 && mVideoHeight != 0) {
			getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			requestLayout();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Must be set before getVideoWidth and getVideoHeight run, since both return 0 until
		// isPrepared holds.
		mCurrentState = STATE_PREPARED;
		LogHelper.d(TAG, "onPrepared");

		mCanPause = mCanSeekBack = mCanSeekForward = true;
		mVideoWidth = getVideoWidth();
		mVideoHeight = getVideoHeight();

		// Applies a mode deferred by setScreenMode while the size was unknown, but only if no mode
		// has been laid out yet.
		if(!isScreenModeSet){
			LogHelper.d(TAG,"calling setScreenMode in onPrepared");
			setScreenMode(delayedScreenMode);
		}

		if (listener != null) {
			listener.onPrepared(mp);
		}

		// The listener hears of preparation before the pending seek and start, and start runs on
		// every preparation whatever mTargetState says.
		if (mSeekWhenPrepared != 0) {
			seekTo(mSeekWhenPrepared);
		}
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mCurrentState = STATE_PLAYBACK_COMPLETED;
		mTargetState = STATE_PLAYBACK_COMPLETED;

		// With a queued next player, the view takes that player's state instead of completed. It
		// also clears the cached duration so the next item's length is fetched.
		if (hasNextPlayer()) {
			mCurrentState = getNextPlayerState();
			mTargetState = mCurrentState;
			mDuration = -1;
		}

		if (listener != null) {
			listener.onCompletion(mp);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
		if (listener != null) {
			listener.onInfo(mp, arg1, arg2);
		}
		// Always reports the info as handled.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (listener != null) {
			listener.onSeekToComplete(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int arg1, int arg2) {
		// Both states go to error, so isInPlaybackState stays false until openVideo builds a new
		// player.
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		if (listener != null) {
			listener.onError(mp, arg1, arg2);
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mCurrentBufferPercentage = percent;
	}


	/**
	 * Calls reset, then release. State changes only when a player exists, and mTargetState is
	 * cleared only when asked.
	 */
	final void release(boolean cleartargetstate) {
		LogHelper.d(TAG,"release");
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	public void start() {
		LogHelper.d(TAG,"start");
		// Before preparation only the target is recorded; onPrepared then starts playback.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		LogHelper.d(TAG,"pause");
		if (isInPlaybackState()) {
			// Only a playing player is paused, but the target becomes paused in every case.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			}
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * release(false) keeps mTargetState and mSeekWhenPrepared. resume then prepares from scratch
	 * through openVideo, which needs both the URI and the surface.
	 */
	public void suspend() {
		release(false);
	}

	public void resume() {
		openVideo();
	}

	/**
	 * Example: the first call after preparation fetches, say, 120000 ms and caches it. Later calls
	 * return the cache until a call outside playback resets it to -1.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		mDuration = -1;
		return mDuration;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void seekTo(int msec) {
		LogHelper.d(TAG,"seekTo:"+msec);
		if (isInPlaybackState()) {
			// When the player can seek, the seek goes through at once and any pending one is
			// dropped; otherwise msec waits for onPrepared or surfaceChanged.
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * Last percent from onBufferingUpdate, which openVideo resets to 0.
	 */
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	/**
	 * False without a player or in error, idle, preparing or completed state, so control calls act
	 * only while prepared, playing or paused.
	 */
	private boolean isInPlaybackState() {
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR &&
				mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING &&
				mCurrentState != STATE_PLAYBACK_COMPLETED);
	}

	public boolean canPause() {
		return mCanPause;
	}

	public boolean canSeekBackward() {
		return mCanSeekBack;
	}

	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	@Override
	public final void setPlayerListener(IplayerCallback playerListener) {
		// Only the first call takes effect, even if it passed null; the wrapper makes later
		// listener calls tolerate a null callback.
		if(listener == null) {
			listener = new ReportProxyCallbackListener(playerListener);
		}
	}

	private String getOnlinePlayUrl(){
		return mPlayerData == null?null:mPlayerData.getmPlayUrl();
	}

	@Override
	public void setMediaData(PlayerData playerData) {
		// Without a play URL, only mPlayerData changes.
		mPlayerData = playerData;
		String onlinePlayUrl = getOnlinePlayUrl();
		if(onlinePlayUrl != null){
			mUri = Uri.parse(onlinePlayUrl);
			setVideoURI(mUri);
			// Set after setVideoURI because that call zeroes mSeekWhenPrepared; the history
			// position is cast to int milliseconds.
			mSeekWhenPrepared = (int)mPlayerData.getmHistoryPosition();
		}
	}

	/***
	 * 异步设定屏幕比例
	 */
	private final void setScreenModeAsyn(final int screenMode){
		// Only for an Activity context: a new thread posts setScreenMode back to the UI thread, so
		// the layout change runs after the current UI work.
		if(mContext instanceof Activity){
			new Thread(){
				@Override
				public void run() {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setScreenMode(screenMode);
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * Always true, so every mode number passes the checks in setScreenMode and getScreenMode.
	 */
	protected final boolean isValidDisplayMode(int displayMode) {
		return true;
	}

	/**
	 * isValidDisplayMode always returns true, so this always returns screenMode, the last mode requested.
	 */
	public final int getScreenMode() {
		return isValidDisplayMode(screenMode) ? screenMode : delayedScreenMode;
	}

	/**
	 * Reused by each setScreenMode call to receive the display metrics.
	 */
	private DisplayMetrics dm = new DisplayMetrics();

	@Override
	public final boolean setScreenMode(int displayMode) {
		boolean isSupported = false;
		// Stored before any check, so getScreenMode reports it even when this call lays nothing
		// out and returns false.
		screenMode = displayMode;

		if(mContext instanceof Activity && isValidDisplayMode(displayMode)) {
			int videoHeight =  getVideoHeight();
			int videoWidth = getVideoWidth();
			int initHeight, initWidth;
			if (videoWidth != 0 && videoHeight != 0) {
				try{
					// 获取设备窗口默认显示对象
					((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Uses the full screen, or a 16:9 box at screen width in small view: width
					// 1080 gives height 1080*9/16 = 607. Non-positive metrics fall back to
					// 480x800.
					if (dm.widthPixels > 0 && dm.heightPixels > 0) {
						if (isSmallView) {
							initWidth = dm.widthPixels;
							initHeight = (initWidth * 9) / 16;
						} else {
							initWidth = dm.widthPixels;
							initHeight = dm.heightPixels;
						}
					} else {
						initWidth = 480;
						initHeight = 800;
					}

					float videoRatio = videoWidth / (float) videoHeight;
					float screenRatio =initWidth / (float) initHeight;
					// Modes 0 and 1 fit the whole video inside the box. Screen 1080x1920 and video
					// 1920x1080 give ratios 1.78 against 0.56, so height becomes 1080*1080/1920 =
					// 607 and the view is 1080x607.
					switch (displayMode) {
						case 0:
						case 1: {// fit
							if (videoRatio > screenRatio) {
								initHeight = (initWidth * videoHeight) / videoWidth;
							}else {
								initWidth = (initHeight * videoWidth) / videoHeight;
							}
							break;
						}
						// Mode 2 keeps the box size, stretching the video to it.
						case 2:
							break;
						// Mode 3 fills the box and overflows on the other side: the same 1920x1080
						// video on 1080x1920 gives width 1920*1920/1080 = 3413, so the view is
						// 3413x1920.
						case 3: {// center cropped
							if (videoRatio > screenRatio) {
								initWidth = (initHeight * videoWidth) / videoHeight;
							}else {
								initHeight = (initWidth * videoHeight) / videoWidth;
							}
							break;
						}
						case 4: {// Original
							initHeight = videoHeight ;
							initWidth = videoWidth ;
							break;
						}
						// Mode 5 fits a video no larger than the box like mode 1. A larger video
						// is divided by the larger of the two ratios and rounded up, e.g.
						// 3840x2160 on 1080x1920 divides by 3.56 to give 1080x608.
						case 5: {// center inside
							if (videoWidth <= initWidth && videoHeight <= initHeight) {
								float ratioInit = initWidth / (float) initHeight;
								LogHelper.d(TAG,"initVideoRatioSize() videoRatio=" + videoRatio + "  screenRatio="
										+ ratioInit);
								if (videoRatio > ratioInit) {
									initHeight = (initWidth * videoHeight) / videoWidth;
								} else {
									initWidth = (initHeight * videoWidth) / videoHeight;
								}
							}else {
								float max = Math.max((float)videoWidth / (float)initWidth, (float)videoHeight / (float)initHeight);
								initWidth = (int) Math.ceil((float) videoWidth / max);
								initHeight = (int) Math.ceil((float) videoHeight / max);
							}
							LogHelper.d(TAG,"initVideoRatioSize() videoWidth=" + videoWidth + "  videoHeight="
									+ videoHeight + " scaleWidth=" + initWidth + " scaleHeight=" + initHeight);
							break;
						}
						// Mode 6 uses the sizes that getVideoWidth and getVideoHeight have already
						// scaled into mPreferWidth by mPreferHeight.
						case 6: {// prefer size
							initHeight = videoHeight;
							initWidth = videoWidth;
							LogHelper.d(TAG,"sett MODE_PREFER_SIZE videoWidth=" + videoWidth + "  videoHeight="
									+ videoHeight + " scaleWidth=" + mPreferWidth + " scaleHeight=" + mPreferHeight);
							break;
						}
						default:
							break;
					}
					// Exceptions thrown while laying out are printed, and the call still returns
					// true.
					isScreenModeSet = true;
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.width = initWidth;
					lp.height = initHeight;
					setLayoutParams(lp);
					getHolder().setFixedSize(initWidth, initHeight);
				}catch (Exception e){
					e.printStackTrace();
				}
				isSupported = true;
			} else if (!isPrepared()) {
				delayedScreenMode = displayMode;
				LogHelper.d(TAG, "setScreenMode videoWidth = " + videoWidth + " videoHeight = " + videoHeight);
				isSupported = true;
			}
		}
		return isSupported;
	}

	private boolean isPrepared() {
		return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
	}

	@Override
	public int getVideoWidth() {
		int width;
		// In mode 6, a video larger than the prefer box is divided by the larger ratio, e.g.
		// 1920x1080 into 640x360 divides by 3 to give width 640. A smaller video, or a zero width,
		// gives mPreferWidth.
		if(!isPrepared()){
			width = 0;
		} else if(getScreenMode() == 6) {
			int videoWidth = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			if(videoWidth == 0){
				width = mPreferWidth;
			} else {
				if (videoWidth > mPreferWidth || videoHeight > mPreferHeight) {
					int maxWidth = mPreferWidth;
					float max = Math.max((float) videoWidth / (float) maxWidth, (float) videoHeight / (float) mPreferHeight);
					width = (int) Math.ceil((float) videoWidth / max);
				} else {
					width = mPreferWidth;
				}
			}
		} else {
			// Other modes prefer the cached mVideoWidth and ask the player only while the cache is
			// 0.
			if (mVideoWidth > 0) {
				width = mVideoWidth;
			} else {
				width = mMediaPlayer.getVideoWidth();
			}
		}
		return width;
	}

	@Override
	public int getVideoHeight() {
		int height;
		if (!isPrepared()) {
			height = 0;
		} else if(getScreenMode() == 6) {
			// 源视频的宽高比例
			int videoWidth = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			float videoRatio = (float) videoWidth / (float) videoHeight;
			// The ratio above is computed before this check and goes unused when the height is 0.
			// Example: 320x240 with prefer width 640 gives 640/1.333 = 480, and 1920x1080 into
			// 640x360 gives 360.
			if(videoHeight == 0){
				height = mPreferHeight;
			} else {
				if (videoWidth > mPreferWidth || videoHeight > mPreferHeight) {
					int maxWidth = mPreferWidth;
					float max = Math.max((float) videoWidth / (float) maxWidth, (float) videoHeight / (float) mPreferHeight);
					height = (int) Math.ceil((float) videoHeight / max);
				} else {
					height = (int) (mPreferWidth / videoRatio);
				}
			}
		} else {
			if (mVideoHeight > 0) {
				height = mVideoHeight;
			} else {
				height = mMediaPlayer.getVideoHeight();
			}
		}
		return height;
	}

	@Override
	public final void setPreferSize(int preferWidth, int preferHeight) {
		// Only stored; getVideoWidth and getVideoHeight read the values under mode 6, and the
		// layout changes on the next setScreenMode.
		mPreferWidth = preferWidth;
		mPreferHeight = preferHeight;
	}

	@Override
	public void setDecodeType(int decodeType) {
		LogHelper.d(TAG, "setDecodeType:"+decodeType);
		// Takes effect only when openVideo next builds an AbstractPlayer.
		mDecodeType = decodeType;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean isAdPlaying() {
		return false;
	}

	@Override
	public void setNextVideo(PlayerData playerData) {
		// playerData is dereferenced, so it must not be null; with no current player the URL is
		// only logged.
		String mNextUri = playerData.getmPlayUrl();
		LogHelper.d(TAG, "setNextVedio,mNextUri:"+mNextUri);

		if (mMediaPlayer != null) {
			mMediaPlayer.setNextVideo(mNextUri);
		} else {
			LogHelper.d(TAG, "setNextVedio,mMediaPlayer = null, can not set Next");
		}
	}

	@Override
	public boolean hasNextPlayer() {
		// Without a player, these two queries report no next player and STATE_IDLE.
		return  mMediaPlayer != null?mMediaPlayer.hasNextPlayer():false;
	}

	@Override
	public int getNextPlayerState() {
		return mMediaPlayer != null?mMediaPlayer.getNextPlayerState():STATE_IDLE;
	}

}

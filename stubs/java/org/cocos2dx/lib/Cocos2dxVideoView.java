/*
 * Stand-in for the Cocos2d-x engine's video view (org.cocos2dx.lib.Cocos2dxVideoView) in the
 * launcher's build of the engine, where the view is also the helper's IPlayerInterface player. It
 * plays its URL with the device's MediaPlayer through that build's listeners and surface callback
 * in unnamed/, sizes itself in the rect that the helper gives it (keeping the video's ratio when
 * asked) and tells the helper of its events: 0 playing, 1 paused, 2 stopped, 3 completed.
 */
package org.cocos2dx.lib;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.player.play.domain.PlayerData;

import java.io.IOException;

import unnamed.VideoBufferingListener;
import unnamed.VideoCompletionListener;
import unnamed.VideoErrorListener;
import unnamed.VideoPreparedListener;
import unnamed.VideoSizeListener;
import unnamed.VideoSurfaceCallback;

/**
 * start and pause only record mTargetState until the player has left the idle, preparing and error
 * states, and seekTo meanwhile keeps its position in mSeekWhenPrepared; stopPlayback and every
 * call of openVideo release the old MediaPlayer and set the state back to idle, so readiness
 * starts over. fixSize trims one side of the rect to the video's ratio, e.g. a 1920x1080 video in
 * an 800x800 rect gets 800x450, and then fixes the surface buffer at the video's own size.
 */
public class Cocos2dxVideoView extends SurfaceView implements IPlayerInterface {
	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}

	static final int EVENT_PLAYING = 0;
	static final int EVENT_PAUSED = 1;
	static final int EVENT_STOPPED = 2;
	static final int EVENT_COMPLETED = 3;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;

	public final String TAG = "Cocos2dxVideoView";
	public int mCurrentState = STATE_IDLE;
	public int mTargetState = STATE_IDLE;
	public int mVideoWidth;
	public int mVideoHeight;
	public int mSeekWhenPrepared;
	public int mCurrentBufferPercentage;
	public int mViewTag;
	public MediaPlayer mMediaPlayer;
	public SurfaceHolder mSurfaceHolder;
	public OnVideoEventListener mOnVideoEventListener;
	public MediaPlayer.OnPreparedListener mOnPreparedListener;
	public MediaPlayer.OnErrorListener mOnErrorListener;
	public Cocos2dxActivity mCocos2dxActivity;

	private String mUrl;
	private boolean mKeepRatio;
	private int mViewLeft, mViewTop, mViewWidth, mViewHeight;

	public Cocos2dxVideoView(Cocos2dxActivity activity, int tag) {
		super(activity);
		mCocos2dxActivity = activity;
		mViewTag = tag;
		getHolder().addCallback(new VideoSurfaceCallback(this));
	}

	void setVideoURL(String url) {
		mUrl = url;
		mSeekWhenPrepared = 0;
		openVideo();
	}

	/** Needs both a URL and a surface: the surface callback calls it again. */
	public void openVideo() {
		if (mUrl == null || mSurfaceHolder == null) {
			return;
		}
		release(false);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
		mMediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
		mMediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
		mMediaPlayer.setOnErrorListener(new VideoErrorListener(this));
		mMediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mCurrentBufferPercentage = 0;
		try {
			mMediaPlayer.setDataSource(mUrl);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (IOException e) {
			new VideoErrorListener(this).onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	void setVideoRect(int left, int top, int maxWidth, int maxHeight) {
		mViewLeft = left;
		mViewTop = top;
		mViewWidth = maxWidth;
		mViewHeight = maxHeight;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		setLayoutParams(params);
		fixSize();
	}

	void setKeepRatio(boolean enabled) {
		mKeepRatio = enabled;
		fixSize();
	}

	void setFullScreenEnabled(boolean enabled, int width, int height) {
		if (enabled) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			setLayoutParams(params);
		} else {
			setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			setVideoRect(mViewLeft, mViewTop, mViewWidth, mViewHeight);
		}
	}

	/** Sizes the view to its rect, or to the largest size of the video's ratio inside it. */
	public void fixSize() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.width = mViewWidth;
		params.height = mViewHeight;
		if (mKeepRatio && mVideoWidth != 0 && mVideoHeight != 0 && mViewHeight != 0) {
			if ((float) mVideoWidth / mVideoHeight >= (float) mViewWidth / mViewHeight) {
				params.height = mVideoHeight * mViewWidth / mVideoWidth;
			} else {
				params.width = mVideoWidth * mViewHeight / mVideoHeight;
			}
		}
		setLayoutParams(params);
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			getHolder().setFixedSize(mVideoWidth, mVideoHeight);
		}
	}

	private void sendEvent(int event) {
		if (mOnVideoEventListener != null) {
			mOnVideoEventListener.onVideoEvent(mViewTag, event);
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			sendEvent(EVENT_PLAYING);
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
			sendEvent(EVENT_PAUSED);
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			release(true);
			sendEvent(EVENT_STOPPED);
		}
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setMediaData(PlayerData playerData) {
		setVideoURL(playerData.getmPlayUrl());
	}

	@Override
	public void setPlayerListener(IplayerCallback playerListener) {
	}

	@Override
	public boolean setScreenMode(int displayMode) {
		return false;
	}

	@Override
	public void setPreferSize(int preferWidth, int preferHeight) {
	}

	@Override
	public void setDecodeType(int decodeType) {
	}

	@Override
	public boolean isAdPlaying() {
		return false;
	}

	@Override
	public void setNextVideo(PlayerData playerData) {
	}

	@Override
	public boolean hasNextPlayer() {
		return false;
	}

	@Override
	public int getNextPlayerState() {
		return STATE_IDLE;
	}
}

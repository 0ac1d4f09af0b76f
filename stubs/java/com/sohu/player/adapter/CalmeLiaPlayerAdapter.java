/*
 * Stand-in for the partner player SDK (com.sohu.player.adapter.CalmeLiaPlayerAdapter): a plain
 * SurfaceView over the system MediaPlayer. It plays the PlayerData's play URL, or else its partner
 * URL, from its history position; it shows no ads.
 */
package com.sohu.player.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.player.play.domain.PlayerData;

public class CalmeLiaPlayerAdapter extends SurfaceView implements IPlayerInterface, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer mPlayer;
	private IplayerCallback mCallback;
	private SurfaceHolder mHolder;
	private PlayerData mData;
	private boolean mPrepared;

	public CalmeLiaPlayerAdapter(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void setPlayerListener(IplayerCallback playerListener) {
		mCallback = playerListener;
	}

	@Override
	public void setMediaData(PlayerData playerData) {
		mData = playerData;
		open();
	}

	private void open() {
		if (mData == null || mHolder == null) {
			return;
		}
		String url = mData.getmPlayUrl() != null ? mData.getmPlayUrl() : mData.getmSohuUrl();
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		try {
			mPlayer.setDataSource(getContext(), android.net.Uri.parse(url));
			mPlayer.setDisplay(mHolder);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mCallback != null) {
			mCallback.onPrepared(mp);
		}
		if (mData.getmHistoryPosition() > 0) {
			mp.seekTo((int) mData.getmHistoryPosition());
		}
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCallback != null) {
			mCallback.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPrepared = false;
		return mCallback != null && mCallback.onError(mp, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mCallback != null && mCallback.onInfo(mp, what, extra);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mCallback != null) {
			mCallback.onSeekToComplete(mp);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mCallback != null) {
			mCallback.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCallback != null) {
			mCallback.surfaceCreated(holder);
		}
		open();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCallback != null) {
			mCallback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		release();
		if (mCallback != null) {
			mCallback.surfaceDestroyed(holder);
		}
	}

	@Override
	public boolean setScreenMode(int displayMode) {
		return true;
	}

	@Override
	public int getVideoWidth() {
		return mPrepared ? mPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return mPrepared ? mPlayer.getVideoHeight() : 0;
	}

	@Override
	public void setPreferSize(int preferWidth, int preferHeight) {
	}

	@Override
	public void setDecodeType(int decodeType) {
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
	}

	@Override
	public boolean hasNextPlayer() {
		return false;
	}

	@Override
	public int getNextPlayerState() {
		return 0;
	}

	@Override
	public void start() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	@Override
	public void stopPlayback() {
		release();
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}
}

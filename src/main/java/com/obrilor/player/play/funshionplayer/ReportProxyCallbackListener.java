/*
 * Forwards every player and surface callback to one wrapped IplayerCallback, so a caller can hold
 * a listener object even when the wrapped callback is null. Each method checks the delegate first
 * and does nothing when it is absent. onError returns the delegate's answer, or false without one.
 */
package com.obrilor.player.play.funshionplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obrilor.play.interfaces.IplayerCallback;

public class ReportProxyCallbackListener implements IplayerCallback {
	/**
	 * Stays null when the constructor received null; every forwarding method then becomes a no-op.
	 */
	private IplayerCallback callback;

	public ReportProxyCallbackListener(IplayerCallback callback) {
		if(callback != null) {
			this.callback = callback;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(callback != null) {
			callback.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(callback != null) {
			callback.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(callback != null) {
			return callback.onError(mp, what, extra);
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, Object extra) {
		if(callback != null) {
			callback.onInfo(mp, what, extra);
		}
		// Always false, whatever the delegate's onInfo returns, unlike onError which passes the
		// delegate's answer through.
		return false;
	}

	@Override
	public void onSeekToComplete(MediaPlayer mp) {
		if(callback != null) {
			callback.onSeekToComplete(mp);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(callback != null) {
			callback.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(callback != null) {
			callback.surfaceChanged(holder,format,width,height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(callback != null) {
			callback.surfaceCreated(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(callback != null) {
			callback.surfaceDestroyed(holder);
		}
	}
	@Override
	public void adRemainTime(int time) {
		if(callback!=null){
			callback.adRemainTime(time);
		}
	}

}

/*
 * Events a player reports to its listener: preparation, completion, errors and info, seek and
 * buffering progress, surface lifecycle, and remaining ad time. onInfo's extra is an Object, not
 * MediaPlayer's int.
 */
package com.obrilor.play.interfaces;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * 播放器回调
 */
public interface IplayerCallback {
	void onPrepared(MediaPlayer mp);

	void onCompletion(MediaPlayer mp);

	boolean onError(MediaPlayer mp, int what, int extra);

	boolean onInfo(MediaPlayer mp, int what, Object extra);

	void onSeekToComplete(MediaPlayer mp);

	void onBufferingUpdate(MediaPlayer mp, int percent);

	void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

	void surfaceCreated(SurfaceHolder holder);

	void surfaceDestroyed(SurfaceHolder holder);

	void adRemainTime(int time);
}

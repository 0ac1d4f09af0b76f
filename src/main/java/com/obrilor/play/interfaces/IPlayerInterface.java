/*
 * Contract for a player implementation. Callers register an IplayerCallback, pass media as
 * PlayerData, and may queue the following item with setNextVideo. Playback is then driven with
 * start, pause, seekTo and stopPlayback. getView supplies the view that the caller places in its
 * own layout.
 */
package com.obrilor.play.interfaces;

import android.view.View;

import com.obrilor.player.play.domain.PlayerData;

/**
 * 播放器接口
 */
public interface IPlayerInterface {
	void setPlayerListener(IplayerCallback playerListener);

	void setMediaData(PlayerData playerData);

	boolean setScreenMode(int displayMode);

	int getVideoWidth();

	int getVideoHeight();

	void setPreferSize(int preferWidth, int preferHeight);

	void setDecodeType(int decodeType);

	View getView();

	boolean isAdPlaying();

	void setNextVideo(PlayerData playerData);

	boolean hasNextPlayer();

	int getNextPlayerState();

	void start();

	void pause();

	void seekTo(int msec);

	void stopPlayback();

	boolean isPlaying();

	int getCurrentPosition();

	int getDuration();
}

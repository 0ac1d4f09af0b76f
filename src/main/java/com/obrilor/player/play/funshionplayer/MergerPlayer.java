/*
 * Plays a PlayerData item by handing its play URL straight to the base player once
 * ComplexPlayer.play reaches the success hook, and reports a refused start as error 10311.
 */
package com.obrilor.player.play.funshionplayer;

import android.content.Context;

import com.obrilor.player.utils.ObrilorViewFlipper;

public class MergerPlayer extends ComplexPlayer {

	/********************** 私有变量 ******************************/
	private static final int defaultBasePlayerType = 1;
	private String path;

	public MergerPlayer(Context context, ObrilorViewFlipper obrilorSurface,
			int decodeType) {
		super(context, obrilorSurface,
				getValidBasePlayerType(decodeType));
	}
	
	/**
	 * 获取有效的播放器类型
	 * @param decodeType
	 * @return
	 */
	
	private static int getValidBasePlayerType(int decodeType){
			// Both branches yield decodeType, so every value passes through as given; for example,
			// 3 stays 3.
			return decodeType == 1 ? 1 : decodeType;
	}

	/********************** 实现扩展接口 ******************************/
	private String getOnlinePlayUrl() {
		return mPlayerData == null ? null : mPlayerData.getmPlayUrl();
	}

	@Override
	protected void playOnCrackSuccess() {
		path = getOnlinePlayUrl();
		// A null mPlayerData gives a null path. A refused start goes through onError with code
		// 10311, which formatErrMsg labels PlayerFailedToPlayOnCrackSuccess.
		if (!mBasePlayer.play(path, playTime)) {
			onError(mBasePlayer, 10311,
					-1000000);
		}		
	}

	@Override
	public void setSmallPlayView(boolean isSmallView) {
		mBasePlayer.setSmallView(isSmallView);
	}
}

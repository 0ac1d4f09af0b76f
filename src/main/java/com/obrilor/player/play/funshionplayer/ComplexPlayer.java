/*
 * Runs the play sequence for PlayerData items on top of ObrilorPlayer. It records the start time,
 * lets the base class stop playback and record the item, then registers for callbacks through
 * playInit. Only after all of that does it call the subclass hook playOnCrackSuccess.
 */
package com.obrilor.player.play.funshionplayer;

import android.content.Context;

import com.obrilor.player.play.domain.PlayerData;
import com.obrilor.player.utils.ObrilorViewFlipper;

/**播放器的具体业务功能类
 * 
 *
 */
public abstract class ComplexPlayer extends ObrilorPlayer {

	protected int playTime;
	protected long startParsing;
	protected long startLoading;
	protected PlayerData mPlayerData;


	public ComplexPlayer(Context context, ObrilorViewFlipper obrilorSurface,
			int basePlayerType) {
		super(context, obrilorSurface, basePlayerType);
	}

	public boolean play(Object playObject,int playTime){
		startParsing = System.currentTimeMillis();
		super.play(playObject, playTime);
		// Any other object returns false, but the base play has already stopped playback and
		// recorded it by this point.
		if(playObject instanceof PlayerData){
			mPlayerData = (PlayerData)playObject;
			// Stored before playInit so the hook can read the item and the time.
			this.playTime = playTime;
			if(super.playInit()){
				playOnCrackSuccess();
				return true;
			}
		}
		return false;
	}

	protected final void onPrepared() {
		super.onPrepared();
	}

	public void stop(){
		super.stop();
	}

	/**解析成功回调方法
	 * 
	 */
	protected abstract void playOnCrackSuccess();

}

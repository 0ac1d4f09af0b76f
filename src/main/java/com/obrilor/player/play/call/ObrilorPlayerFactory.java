/*
 * Process-wide factory that creates and keeps one player object. getInstance builds the single
 * factory on the first valid call, createFSPlayer makes the player lazily and reuses it, and
 * destory stops the player and clears it and the singleton so the next getInstance starts fresh.
 * The static helpers label and validate the three base player types.
 */
package com.obrilor.player.play.call;

import android.content.Context;

import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.player.play.funshionplayer.VideoViewPlayer;
import com.obrilor.player.utils.LogHelper;
import com.sohu.player.adapter.CalmeLiaPlayerAdapter;

public class ObrilorPlayerFactory {
	private static final String TAG = "ObrilorPlayerFactory";
	private IPlayerInterface fsPlayer;
	private  Context mContext;
	private int mDeocdeType;
	private ObrilorPlayerFactory(Context context, int decodeType) {
		this.mContext = context;
		this.mDeocdeType = decodeType;
	}
	private static ObrilorPlayerFactory factory;
	
	/**
	 * Any value other than TYPE_SYS, TYPE_SOFT or TYPE_SOHU, TYPE_NONE included, gets the 未知
	 * label.
	 */
	public static final String getBasePlayerName(int basePlayerType) {
		String sysType = "未知";
		switch (basePlayerType) {
		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SYS:
			sysType = "硬解";
			break;

		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOFT:
			sysType = "软解";
			break;

		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOHU:
			sysType = "搜狐";
			break;
		}

		return sysType;
	}
	
	public static boolean isValidBasePlayerType(int basePlayerType) {
		boolean valid = false;

		switch (basePlayerType) {
		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SYS:
		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOFT:
		case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOHU: {
			valid = true;
		}
			break;

		default:
			break;
		}

		return valid;
	}
	
	/**
	 * Arguments only matter on the first successful call; once a factory exists they are ignored,
	 * and a null context or invalid type returns null without storing anything.
	 */
	public static synchronized ObrilorPlayerFactory getInstance(Context context, int basePlayerType) {
		ObrilorPlayerFactory out = null;

		if (ObrilorPlayerFactory.factory != null) {
			out = ObrilorPlayerFactory.factory;
		} else {
			if (context == null) {
				LogHelper.e(TAG, "context = null");
			} else if (!isValidBasePlayerType(basePlayerType)) {
				LogHelper.e(TAG, "invalid basePlayerType: " + basePlayerType);
			} else {
				out = new ObrilorPlayerFactory(context, basePlayerType);
				ObrilorPlayerFactory.factory = out;
			}
		}

		return out;
	}

	/**
	 * The player is built once: TYPE_SYS and TYPE_SOFT both give a VideoViewPlayer, and later
	 * calls return that same object whatever playerType they pass; an unknown type leaves it null
	 * until a valid call.
	 */
	public final IPlayerInterface createFSPlayer(int playerType) {
		initFSPlayer(playerType);
		return fsPlayer;
	}

	private synchronized void initFSPlayer(int playerType) {
	 {
			if (fsPlayer == null) {
				switch (playerType) {
				case IObrilorPlayerConstant$IBasePlayerType.TYPE_SYS:
				case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOFT:
					fsPlayer = new VideoViewPlayer(mContext);
					break;

				case IObrilorPlayerConstant$IBasePlayerType.TYPE_SOHU:
					fsPlayer = new CalmeLiaPlayerAdapter(mContext);
					break;
				default:
					break;
				}
			}
	 }
	}
	
	public synchronized void  destory() {
		if (factory != null) {
			if (fsPlayer != null) {
				fsPlayer.stopPlayback();
				fsPlayer = null;
			}
			factory = null;
		}
	}
}

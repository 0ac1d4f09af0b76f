/*
 * Wraps one BasePlayer built by the factory for the view flipper and forwards each control call to
 * it. When there is no base player, calls fall back to 0, false, -1 or a no-op. playInit routes
 * base player events to this wrapper. Each event then passes through a protected hook that hands
 * this wrapper, not the base player, to the ObrilorPlayerListener. The last played object sits in
 * a static field, so every instance shares it.
 */
package com.obrilor.player.play.funshionplayer;

import android.content.Context;

import com.obrilor.player.play.baseplayer.BasePlayer;
import com.obrilor.player.play.baseplayer.BasePlayerFactory;
import com.obrilor.player.play.baseplayer.BasePlayerListener;
import com.obrilor.player.play.call.ObrilorPlayerListener;
import com.obrilor.player.play.call.IObrilorPlayer;
import com.obrilor.player.utils.ObrilorViewFlipper;
import com.obrilor.player.utils.LogHelper;

/**
 * Base player wrapper: control calls are forwarded to one BasePlayer, and its callbacks are
 * relayed to the ObrilorPlayerListener with this player as source.
 */
public abstract class ObrilorPlayer implements IObrilorPlayer,
		BasePlayerListener {
	/*************************** 成员变量 *******************************/
	protected String TAG = getClass().getSimpleName();

	protected int definition = 0;

	/**
	 * Set to true whenever play receives a new object; nothing in this class clears it.
	 */
	protected boolean isNeedPrepare; // 播放新节目时，第一次需要prepare
	/**
	 * Copied into the base player only by playInit, so setLocalPlayFlag must come before playInit
	 * to take effect.
	 */
	protected boolean isLocalVideoPath;

	/**
	 * May stay null; each relay hook checks it and logs, returning false where a result is needed.
	 */
	protected ObrilorPlayerListener listener;

	/**
	 * Null when the factory or the creation failed; the public control methods here check for that
	 * before forwarding.
	 */
	protected BasePlayer mBasePlayer;
	protected BasePlayerFactory basePlayerFactory;
	protected Context mContext;

	// 新节目时，需要重新prepare，通过该变量记录上次播放的节目
	private static Object lastPlayObject;

	public ObrilorPlayer(Context context, ObrilorViewFlipper obrilorSurface,
			int deocodeType) {
		mContext = context;
		// A null factory also leaves mBasePlayer null, and the instance then answers every call
		// with its defaults.
		basePlayerFactory = BasePlayerFactory.getInstance(obrilorSurface);
		if (basePlayerFactory == null) {
			LogHelper.e(TAG, "fail to get basePlayerFactory");
		} else {
			mBasePlayer = basePlayerFactory
					.createBasePlayer(context, deocodeType);
			if (mBasePlayer == null) {
				LogHelper.e(TAG, "fail to createBasePlayer");
			}
		}

	}

	@Override
	public void setBasePlayerType(int newBasePlayerType) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		} else {
			// Returns early when the type already matches (for example, switching 1 to 1), or once
			// release has cleared the factory.
			if (mBasePlayer.getBasePlayerType() == newBasePlayerType
					|| basePlayerFactory == null) {
				return;
			} else {
				// The factory returns the replacement, and all later forwarded calls use it.
				mBasePlayer = basePlayerFactory.switchPlayer(mBasePlayer,
						newBasePlayerType);
			}
		}

	}

	@Override
	public boolean playInit() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		} else {
			// Points base player events at this wrapper's relay methods and passes on the local
			// flag held at this moment.
			mBasePlayer.setBasePlayerListener(this);
			mBasePlayer.setIsLocalVideoPath(isLocalVideoPath);
			return true;
		}

	}

	@Override
	public boolean play(Object playObject, int playTime) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		} else {
			// Playback stops first, even when the same object is replayed.
			stop();
			// Compares references, so an equal but distinct object still counts as new and sets
			// isNeedPrepare. Replaying the same instance leaves the flag as it was.
			if (playObject != lastPlayObject) {
				lastPlayObject = playObject;
				isNeedPrepare = true;
			}
			mBasePlayer.initFakeTime();
			mBasePlayer.setPlayTime(playTime);
			return true;
		}
	}

	/************************** 功能类接口 ************************************/
	@Override
	public Object getCurrentPlayObject() {
		// Reads the static field, so it reports the last object played by any instance.
		return lastPlayObject;
	}

	/************************** 播放器系统接口 ************************************/
	@Override
	public final int getBasePlayerType() {
		if (mBasePlayer == null) {

			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		} else {
			return mBasePlayer.getBasePlayerType();
		}

	}

	@Override
	public void start() {

		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		} else {
			mBasePlayer.start(false);
		}

	}

	@Override
	public boolean isReady() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		} else {
			return mBasePlayer.isReady();
		}

	}

	@Override
	public final boolean isPlaying() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		} else {
			return mBasePlayer.isPlaying();
		}

	}

	@Override
	public void pause(boolean isUserClickPause) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		} else {
			// Forwards only while playing, so pausing a paused or stopped player does nothing.
			if (isPlaying()) {
				mBasePlayer.pause(isUserClickPause);
			}
		}

	}

	@Override
	public void stop() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		} else {
			mBasePlayer.stop();
		}
	}

	@Override
	public int getDuration() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		} else {
			return mBasePlayer.getDuration();
		}

	}

	@Override
	public void seekTo(int msec) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return;
		} else {
			// Drops targets past the end. With a duration of 60000, seekTo(61000) is logged and
			// ignored, and with a duration of 0 any positive target is ignored. Negative values
			// still pass through.
			if (msec > getDuration()) {
				LogHelper.e(TAG, "seek time is larger than duration:" + msec);
				return;
			} else {
				mBasePlayer.seekTo(msec);
			}

		}
	}

	@Override
	public int getCurrentPosition() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		} else {
			return mBasePlayer.getCurrentPosition();
		}

	}

	/************************** 播放器控制接口 ************************************/
	@Override
	public final boolean setScreenMode(int screenMode) {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return false;
		} else {
			return mBasePlayer.setScreenMode(screenMode);
		}

	}

	@Override
	public int getScreenMode() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			// Gives -1 here, unlike the 0 or false of the other getters.
			return -1;
		} else {
			return mBasePlayer.getScreenMode();
		}

	}

	/************************** 播放器回调接口 ************************************/

	@Override
	public final void setObrilorPlayerListener(ObrilorPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public int getVideoWidth() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		} else {
			return mBasePlayer.getVideoWidth();
		}

	}

	@Override
	public int getVideoHeight() {
		if (mBasePlayer == null) {
			LogHelper.e(TAG, "mBasePlayer = null");
			return 0;
		} else {
			return mBasePlayer.getVideoHeight();
		}

	}

	@Override
	public final boolean release() {
		// Destroys the factory and drops the reference, so later setBasePlayerType calls return
		// early. mBasePlayer stays assigned, and the result is true even on repeated calls.
		if (basePlayerFactory != null) {
			basePlayerFactory.destory();
			basePlayerFactory = null;
		}
		return true;
	}

	/************************** basePlayer 监听 ************************************/
	@Override
	public void onPrepared(BasePlayer basePlayer) {
		// The base callbacks drop the BasePlayer argument and route to the protected hooks, which
		// pass this ObrilorPlayer to the listener.
		onPrepared();
	}

	@Override
	public void onCompletion(BasePlayer basePlayer) {
		onCompletion();
	}

	/**
	 * Size changes are not forwarded; ObrilorPlayerListener has no callback for them.
	 */
	@Override
	public final void onVideoSizeChanged(BasePlayer basePlayer, int width,
			int height) {
	}

	@Override
	public boolean onError(BasePlayer basePlayer, int what, int extra) {
		// This relay is also the path MergerPlayer uses to report its own start failure.
		return onError(what, extra);
	}

	@Override
	public final boolean onInfo(BasePlayer basePlayer, int what, Object extra) {
		return onInfo(what, extra);
	}

	@Override
	public void onSeekToComplete(BasePlayer basePlayer) {
		onSeekToComplete();
	}

	/************************** basePlayer 监听实现 ************************************/

	@Override
	public void setLocalPlayFlag(boolean localPlayFlag) {
		this.isLocalVideoPath = localPlayFlag;
	}

	/**
	 * Not final, unlike the other hooks, so subclasses can wrap it; ComplexPlayer overrides it
	 * only to call this one.
	 */
	protected void onPrepared() {
		if (listener != null) {
			listener.onPrepared(this);
		}
	}

	protected final void onCompletion() {
		LogHelper.d(TAG, "onCompletion");
		if (listener == null) {
			LogHelper.e(TAG, "listener = null");
			return;
		} else {
			listener.onCompletion(this);
		}
	}

	protected boolean onError(int what, int extra) {
		if (listener == null) {
			LogHelper.e(TAG, "listener = null");
			return false;
		}
		// Without a listener the result is false; otherwise the listener's return value is passed
		// back.
		return listener.onError(this, what, extra);
	}

	protected final boolean onInfo(int what, Object extra) {
		if (listener == null) {
			LogHelper.e(TAG, "listener = null");
			return false;
		} else {
			// When the base player records a user pause and the code is 702, the listener first
			// gets code 1010 with extra 0, then the original event.
			if (mBasePlayer.isUserClickPause()) {
				// 用户暂停后恢复渲染时，额外通知一次
				if (what == 702) {
					listener.onInfo(this, 1010, 0);
				}
			}
			return listener.onInfo(this, what, extra);
		}
	}

	protected final void onSeekToComplete() {
		if (listener == null) {
			LogHelper.e(TAG, "listener = null");
		} else {
			listener.onSeekToComplete(this);
		}
	}

}

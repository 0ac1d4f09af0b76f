/*
 * Stand-in for the Cocos2d-x engine's video widget helper (org.cocos2dx.lib.Cocos2dxVideoHelper) in
 * the launcher's build of the engine, built on that build's own pieces in unnamed/: the statics
 * that the game and the launcher call post their commands to VideoHandler, which calls the _
 * methods on the main looper. Each widget is a Cocos2dxVideoView in a layout over the activity's
 * mFrameLayout, and is also the helper's player (mObrilorPlayer). The views' events go to the
 * game's native nativeExecuteVideoCallback, the player state to the game's
 * VideoViewControllerStatic.PlayStateCallback; the stand-in keeps both, as evalString does.
 */
package org.cocos2dx.lib;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.milavia.tv.player.FunVideoPlayerManagerPartialHelper;
import com.obrilor.play.interfaces.IPlayerInterface;

import unnamed.PlayStateCallbackRunnable;
import unnamed.PreparedRunnable;
import unnamed.VideoEventForwarder;
import unnamed.VideoHandler;

public class Cocos2dxVideoHelper {
	public static VideoHandler mVideoHandler;
	private static Cocos2dxVideoHelper sHelper;
	private static int sViewTag = 0;

	public Cocos2dxActivity mActivity;
	public IPlayerInterface mObrilorPlayer;
	public SparseArray<Cocos2dxVideoView> sVideoViews = new SparseArray<Cocos2dxVideoView>();
	public float mDensity;
	private RelativeLayout mLayout;

	Cocos2dxVideoHelper(Cocos2dxActivity activity, FrameLayout frameLayout) {
		mActivity = activity;
		mDensity = activity.getResources().getDisplayMetrics().density;
		mLayout = new RelativeLayout(activity);
		frameLayout.addView(mLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoHandler = new VideoHandler(this);
		sHelper = this;
	}

	private static void send(int what, int index, int arg2, Object obj) {
		Message.obtain(mVideoHandler, what, index, arg2, obj).sendToTarget();
	}

	public static int createVideoWidget() {
		int index = sViewTag++;
		send(0, index, 0, null);
		return index;
	}

	public static void removeVideoWidget(int index) {
		send(1, index, 0, null);
	}

	public static void setVideoUrl(int index, int source, String url) {
		send(2, index, source, url);
	}

	public static void setVideoRect(int index, int left, int top, int maxWidth, int maxHeight) {
		send(3, index, 0, new Rect(left, top, maxWidth, maxHeight));
	}

	public static void startVideo(int index) {
		send(4, index, 0, null);
	}

	public static void stopVideo(int index) {
		send(7, index, 0, null);
	}

	public static void seekVideoTo(int index, int msec) {
		send(8, index, msec, null);
	}

	public static void setVideoVisible(int index, boolean visible) {
		send(9, index, visible ? 1 : 0, null);
	}

	public static void setVideoKeepRatioEnabled(int index, boolean enabled) {
		send(11, index, enabled ? 1 : 0, null);
	}

	public static void setPlayerState(String state) {
		send(15, 0, 0, state);
	}

	/** The played time of the current widget in ms. */
	public static int getPlayerDuartion() {
		return sHelper.mObrilorPlayer == null ? 0 : sHelper.mObrilorPlayer.getCurrentPosition();
	}

	public static boolean isPlaying() {
		return sHelper.mObrilorPlayer != null && sHelper.mObrilorPlayer.isPlaying();
	}

	public static String OnCompletionCallbackBuilder(int lastIndex, int nextIndex) {
		return "{\"state\":\"onCompletion\",\"lastIndex\":" + lastIndex + ",\"nextIndex\":" + nextIndex + "}";
	}

	public static String OnDefaultPlayStatusCallbackBuilder(String state) {
		return "{\"state\":\"" + state + "\"}";
	}

	/** The game's native: kept, as evalString keeps scripts. */
	public static void nativeExecuteVideoCallback(int index, int event) {
		Cocos2dxJavascriptJavaBridge.keep("nativeExecuteVideoCallback(" + index + "," + event + ")");
	}

	public void _createVideoView(int index) {
		Cocos2dxVideoView view = new Cocos2dxVideoView(mActivity, index);
		final VideoEventForwarder forwarder = new VideoEventForwarder(this);
		view.mOnVideoEventListener = new Cocos2dxVideoView.OnVideoEventListener() {
			@Override
			public void onVideoEvent(int tag, int event) {
				forwarder.onVideoEvent(tag, event);
				if (event == Cocos2dxVideoView.EVENT_COMPLETED) {
					FunVideoPlayerManagerPartialHelper.getInstance().onCompletion(mActivity);
				}
			}
		};
		view.mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoHandler.post(new PreparedRunnable(Cocos2dxVideoHelper.this));
			}
		};
		sVideoViews.put(index, view);
		mLayout.addView(view, new RelativeLayout.LayoutParams(0, 0));
		mObrilorPlayer = view;
		FunVideoPlayerManagerPartialHelper.getInstance().setObrilorPlayer(view);
	}

	public void _removeVideoView(int index) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.stopPlayback();
			sVideoViews.remove(index);
			mLayout.removeView(view);
			if (mObrilorPlayer == view) {
				mObrilorPlayer = null;
			}
		}
	}

	public void _setVideoURL(int index, int source, String url) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			// The source argument is ignored here, and every string goes to setVideoURL. The
			// engine's helper treats source 0 as a local file name and 1 as a url.
			view.setVideoURL(url);
		}
	}

	public void _setVideoRect(int index, int left, int top, int maxWidth, int maxHeight) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.setVideoRect(left, top, maxWidth, maxHeight);
		}
	}

	public void _startVideo(int index) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.start();
			// stall checks
			mVideoHandler.sendEmptyMessage(80);
			mVideoHandler.sendEmptyMessage(82);
		}
	}

	public void _pauseVideo(int index) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.pause();
		}
	}

	public void _resumeVideo(int index) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.start();
		}
	}

	public void _stopVideo(int index) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.stopPlayback();
		}
	}

	public void _seekVideoTo(int index, int msec) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.seekTo(msec);
		}
	}

	public void _setVideoVisible(int index, boolean visible) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void _restartVideo(int index) {
		_seekVideoTo(index, 0);
		_resumeVideo(index);
	}

	public void _setVideoKeepRatio(int index, boolean enabled) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.setKeepRatio(enabled);
		}
	}

	public void _setFullScreenEnabled(int index, boolean enabled, int width, int height) {
		Cocos2dxVideoView view = sVideoViews.get(index);
		if (view != null) {
			view.setFullScreenEnabled(enabled, width, height);
		}
	}

	/** Back leaves full screen. */
	public void onBackKeyEvent() {
		for (int i = 0; i < sVideoViews.size(); i++) {
			sVideoViews.valueAt(i).setFullScreenEnabled(false, 0, 0);
		}
	}

	public void _resumeP2p() {
		mActivity.resumeP2p();
	}

	public void _pauseP2p() {
		mActivity.pauseP2p();
	}

	public void _setPlayerState(String state) {
		mActivity.runOnGLThread(new PlayStateCallbackRunnable(this, state));
	}
}

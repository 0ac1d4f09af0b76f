/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity) in the
 * launcher's build of the engine: onCreate builds mFrameLayout with the view from onCreateView(),
 * sets it as content, then marks creation finished and calls doOnCreate(), as the engine does once
 * it is up. The surface callbacks are called on resume and pause. The video widget helper is made
 * with the layout and its P2P messages are sent on resume and pause (they call resumeP2p and
 * pauseP2p, which the launcher overrides). No native library is loaded.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	public static boolean sCreationFinished;
	private static Context sContext;

	protected FrameLayout mFrameLayout;
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private Cocos2dxVideoHelper mVideoHelper;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.init(this);
		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
		mVideoHelper = new Cocos2dxVideoHelper(this, mFrameLayout);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sCreationFinished = true;
				doOnCreate();
			}
		});
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** Called once the engine is up. */
	public void doOnCreate() {
	}

	public void resumeP2p() {
	}

	public void pauseP2p() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Cocos2dxVideoHelper.mVideoHandler.sendEmptyMessage(13);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mGLSurfaceView.surfaceCreated(mGLSurfaceView.getHolder());
			}
		});
	}

	@Override
	protected void onPause() {
		mGLSurfaceView.surfaceDestroyed(mGLSurfaceView.getHolder());
		Cocos2dxVideoHelper.mVideoHandler.sendEmptyMessage(14);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cocos2dxHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void runOnGLThread(Runnable runnable) {
		Cocos2dxHelper.runOnGLThread(runnable);
	}
}

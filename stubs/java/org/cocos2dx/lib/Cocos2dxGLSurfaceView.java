/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). It renders
 * nothing: the surface callbacks are called by Cocos2dxActivity where a real surface would appear
 * (resume) and go (pause).
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public static boolean mHasSurface;
	public static boolean mMarkSendRefreshUIEvent;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("Cocos2dxGLSurfaceView", "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i("Cocos2dxGLSurfaceView", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("Cocos2dxGLSurfaceView", "surfaceDestroyed");
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}

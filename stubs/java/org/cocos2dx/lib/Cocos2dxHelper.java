/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): the engine's GL
 * thread is the main looper here, and the activity-result listeners are handed the activity's
 * results.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
	private static Activity sActivity;
	private static final Set<PreferenceManager.OnActivityResultListener> sListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

	static void init(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		sListeners.add(listener);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PreferenceManager.OnActivityResultListener listener : sListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): an analytics service is
 * not rebuilt; the calls only log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
		Log.d("MobclickAgent", "updateOnlineConfig");
	}

	public static void setDebugMode(boolean debug) {
		Log.d("MobclickAgent", "setDebugMode " + debug);
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("MobclickAgent", "onEvent " + eventId + " " + label);
	}
}

/*
 * Static Log wrappers. The one-argument forms log under the fixed tag P2P and the two-argument
 * forms under the caller's tag; v has only the tagged form.
 */
package com.obrilor.video.mobile.p2p;

import android.util.Log;

/**
 * P2P日志
 */
public class LogUtil {
	private static final String TAG = "P2P";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}

/*
 * Static pass-throughs to android.util.Log for the debug, info, error and warning levels. toast
 * builds and shows a Toast, so it must be called on a thread with a Looper, normally the main
 * thread.
 */
package com.obrilor.player.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 播放器日志
 */
public class LogHelper {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}

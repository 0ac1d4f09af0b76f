/*
 * Forwards debug messages straight to android.util.Log.d under the given tag.
 */
package com.milavia.launcher.utils;

import android.util.Log;

public final class LogUtils {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

package unnamed;

import android.util.Log;

/**
 * Debug log of the traffic-stats helper.
 */
public class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}

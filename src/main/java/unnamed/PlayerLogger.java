/*
 * Stamps player log entries with the device time and, by logMode, either writes them to Logcat at
 * once or appends them to an in-memory buffer that LogUploadThread later saves and uploads.
 * Nothing is logged unless FunApplication.needPlayerLog is set, and blank text is dropped. The
 * buffer lives on a lazily created singleton.
 */
package unnamed;

import android.util.Log;
import android.view.KeyEvent;

import com.cocos.funtv.FunApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统一打印类，在这里进行打印的格式化,可以切换缓存模式或直接打印模式
 */
public class PlayerLogger {
	private static PlayerLogger instance;
	/**
	 * Chosen once at class load from the upload flag: buffered only when upload is wanted; it
	 * stays public and can be changed.
	 */
	public static int logMode = // 默认值为直接模式，如需远程日志服务，改为BUFFERED模式
			FunApplication.needPlayerLogUpload ? LogMode.BUFFERED_MODE : LogMode.DIRECT_MODE;
	/**
	 * StringBuffer, so appends from several threads are synchronized; LogUploadThread reads it
	 * whole.
	 */
	StringBuffer logBuffer = new StringBuffer("");
	/**
	 * Destination LogUploadThread passes for the saved buffer.
	 */
	String logUploadUrl = "http://203.0.113.89/cocos/play";

	private PlayerLogger() {
	}

	/**
	 * Creates the instance on the first call, checking again under the class lock so concurrent
	 * first calls build one.
	 */
	public static PlayerLogger getInstance() {
		if (instance == null) {
			synchronized (PlayerLogger.class) {
				if (instance == null) {
					instance = new PlayerLogger();
				}
			}
		}
		return instance;
	}

	public static void log(String str) {
		// Disabled logging and blank text are filtered before any mode is checked; a logMode other
		// than the two constants logs nothing.
		if (FunApplication.needPlayerLog && !DiskBasedCache.isBlank(str)) {
			if (PlayerLogger.logMode == LogMode.DIRECT_MODE) {
				PlayerLogger playerLogger = getInstance();
				if (FunApplication.needPlayerLog) {
					// Direct mode writes at debug level under the tag "PlayerLogger".
					Log.d("PlayerLogger", formatLogEntry(str));
				}
			} else if (PlayerLogger.logMode == LogMode.BUFFERED_MODE) {
				PlayerLogger playerLogger = getInstance();
				if (FunApplication.needPlayerLog && !DiskBasedCache.isBlank(str)) {
					// Each buffered entry ends in a newline, so the saved file holds one entry per
					// line.
					playerLogger.logBuffer.append(formatLogEntry(str) + "\n");
				}
			}
		}
	}

	/**
	 * 为日志内容加上设备时间 <br/>
	 */
	private static String formatLogEntry(String entryText) {
		// Blank input gives an empty string rather than a line with only the time.
		if (DiskBasedCache.isBlank(entryText))
			return "";
		// The formatter is created per call, so this static method shares no formatter state
		// between threads.
		return String.format("设备时间: %s ==> 事件： %s", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format(new Date()),
				entryText);
	}

	/**
	 * 描述一下输入的KeyEvent
	 * 
	 * @return String 按键名称 <br/>
	 */
	public static String describeKeyEvent(KeyEvent event) {
		// The result is the action word followed directly by the key name; a null event gives an
		// empty string.
		StringBuffer sb = new StringBuffer("");
		if (event == null)
			return sb.toString();

		// Actions other than the three listed add no word.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			sb.append("按下");
			break;
		case KeyEvent.ACTION_UP:
			sb.append("松开");
			break;
		case KeyEvent.ACTION_MULTIPLE:
			sb.append("ACTION_MULTIPLE");
			break;
		}

		// Example: pressing D-pad center gives "按下CENTER键"; an unlisted key gives "UNKNOW" after
		// the action word.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
			sb.append("HOME键");
			break;
		case KeyEvent.KEYCODE_BACK:
			sb.append("BACK键");
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			sb.append("VOLUME_UP键");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			sb.append("VOLUME_DOWN键");
			break;
		case KeyEvent.KEYCODE_MENU:
			sb.append("MENU键");
			break;
		case KeyEvent.KEYCODE_POWER:
			sb.append("POWER键");
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			sb.append("UP键");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			sb.append("DOWN键");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			sb.append("LEFT键");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			sb.append("RIGHT键");
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			sb.append("CENTER键");
			break;
		case KeyEvent.KEYCODE_ENTER:
			sb.append("ENTER键");
			break;
		default:
			sb.append("UNKNOW");
			break;
		}

		return sb.toString();
	}

}

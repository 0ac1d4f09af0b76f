/*
 * Keeps upgrade state in one private SharedPreferences store: a cached UpgradeInfo record, marks
 * for the upgrade dialog and a pending install, a counter of system install prompts, and one
 * ignored version. init must run first, because every accessor dereferences sharePref without a
 * null check. compareVersion orders dotted numeric versions, and the compare helpers build on it
 * to weigh a stored record against the running app or a newly fetched record. The class also opens
 * the package installer for a downloaded file and calls into the Cocos JavaScript side, always
 * posting that work to the GL thread.
 */
package com.milavia.tv.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.upgrade.UpgradeObserver.LoadUpgradeInfoObserver;
import com.milavia.tv.utils.DeviceInfoUtil;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UpgradeHelper {
	public static final String TAG = "UpgradeHelper";
	
	private static final String UPGRADE_INFO_STORAGE = "upgrade_info_storage";
	public static final String KEY_FLAG = "flag";
	public static final String KEY_VERSION = "version";
	public static final String KEY_NAME = "name";
	public static final String KEY_FILESIZE = "filesize";
	public static final String KEY_URL = "url";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_INFO = "info";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_HAS_SHOW_UPGRADE_DIALOG = "has_show_upgrade_dialog";
	public static final String KEY_TARGET_INSTALL_MARK = "target_install_mark";
	public static final String KEY_APP_VERSION_BEFORE_INSTALL = "app_version_before_install";
	public static final String KEY_SHOW_SYSTEM_INSTALL_DIALOG_COUNT = "show_system_install_dialog_count";
	public static final String KEY_IGNORE_VERSION = "ignore_version";

	/**
	 * Null until init runs; all readers and writers below share this one store.
	 */
	private static SharedPreferences sharePref;

	public static void init() {
		sharePref = FunApplication.getInstance().getSharedPreferences(UPGRADE_INFO_STORAGE, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences() {
		return sharePref;
	}

	public static boolean hasShowUpgradeDialog() {
		return sharePref.getBoolean(KEY_HAS_SHOW_UPGRADE_DIALOG, false);
	}

	public static void setShowUpgradeDialogMark(boolean mark) {
		sharePref.edit().putBoolean(KEY_HAS_SHOW_UPGRADE_DIALOG, mark).commit();
	}

	public static boolean getTargetInstallMark() {
		return sharePref.getBoolean(KEY_TARGET_INSTALL_MARK, false);
	}

	public static boolean setTargetInstallMark() {
		return sharePref.edit().putBoolean(KEY_TARGET_INSTALL_MARK, true).commit();
	}

	public static boolean clearTargetInstallMark() {
		return sharePref.edit().putBoolean(KEY_TARGET_INSTALL_MARK, false).commit();
	}

	public static void saveAppVersionBeforeInstall(String versionName) {
		sharePref.edit().putString(KEY_APP_VERSION_BEFORE_INSTALL, versionName).commit();
	}

	public static String getAppVersionBeforeInstall() {
		return sharePref.getString(KEY_APP_VERSION_BEFORE_INSTALL, "");
	}

	public static int getShowSystemInstallDialogCount() {
		return sharePref.getInt(KEY_SHOW_SYSTEM_INSTALL_DIALOG_COUNT, 0);
	}

	/**
	 * The count key doubles as a switch: -1 means counting is turned off, and any other value is
	 * the running count.
	 */
	public static boolean needCountShowSystemInstallDialog() {
		return getShowSystemInstallDialogCount() != -1;
	}

	/**
	 * true restarts the count at 0, while false stores the -1 sentinel that disables counting.
	 */
	public static void setCountShowSystemInstallDialog(boolean flag) {
		if (flag) {
			sharePref.edit().putInt(KEY_SHOW_SYSTEM_INSTALL_DIALOG_COUNT, 0).commit();
		} else {
			sharePref.edit().putInt(KEY_SHOW_SYSTEM_INSTALL_DIALOG_COUNT, -1).commit();
		}
	}

	/**
	 * Increments only when counting is on, so a count of 2 becomes 3 and the method returns true,
	 * while a stored -1 is left as is and the method returns false.
	 */
	public static boolean countShowSystemInstallDialog() {
		int count = getShowSystemInstallDialogCount();
		if (count == -1) {
			return false;
		} else {
			sharePref.edit().putInt(KEY_SHOW_SYSTEM_INSTALL_DIALOG_COUNT, ++count).commit();
			return true;
		}
	}

	/**
	 * An empty or null version never counts as ignored, and the match with the stored version
	 * ignores case.
	 */
	public static boolean isVersionIgnored(String version) {
		String ignoreVersion = sharePref.getString(KEY_IGNORE_VERSION, "");
		if (!TextUtils.isEmpty(version) && version.equalsIgnoreCase(ignoreVersion)) {
			return true;
		} else {
			return false;
		}
	}

	public static void ignoreVersion(String version) {
		if(!TextUtils.isEmpty(version)) {
			sharePref.edit().putString(KEY_IGNORE_VERSION, version).commit();
		}
	}

	public static void clearIgnoredVersion ()
	{
		// Writing null through the editor removes the key, so later reads fall back to their
		// default.
		sharePref.edit().putString(KEY_IGNORE_VERSION, null).commit();
	}

	/**
	 * Returns true when the running app is at least as new as the offered version. For example,
	 * current 1.2.0 against offered 1.2 gives 1, so it returns true.
	 */
	public static boolean compareAppVersion(UpgradeInfo upInfo) {
		String newAppVersion = upInfo.version;
		String currentAppVersion = DeviceInfoUtil.getAppVersionName();

		if (compareVersion(currentAppVersion, newAppVersion) >= 0) {
			return true;
		}

		return false;
	}

	
	/**
	 * True only when the old record is valid and its version is strictly greater than the new one;
	 * newUpgradeInfo must be non-null.
	 */
	public static boolean compareUpgradeInfo(UpgradeInfo oldUpgradeInfo, UpgradeInfo newUpgradeInfo) {
		if (oldUpgradeInfo == null || oldUpgradeInfo.isInvalid()) {
			return false;
		}

		String oldVersion = oldUpgradeInfo.version;
		String newVersion = newUpgradeInfo.version;
		if (compareVersion(oldVersion, newVersion) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires a non-null newUpgradeInfo.flag, since it is dereferenced for a case-insensitive
	 * comparison.
	 */
	public static boolean upgradeFlagChanged(UpgradeInfo oldUpgradeInfo, UpgradeInfo newUpgradeInfo) {
		if (oldUpgradeInfo == null || oldUpgradeInfo.isInvalid()) {
			return false;
		}

		String oldFlag = oldUpgradeInfo.flag;
		String newFlag = newUpgradeInfo.flag;
		if (!newFlag.equalsIgnoreCase(oldFlag)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean upgradeMD5Changed(UpgradeInfo oldUpgradeInfo, UpgradeInfo newUpgradeInfo) {
		if (oldUpgradeInfo == null || oldUpgradeInfo.isInvalid()) {
			return false;
		}

		String oldMD5 = oldUpgradeInfo.md5;
		String newMD5 = newUpgradeInfo.md5;
		// Null-aware: both null counts as unchanged, and exactly one null counts as changed.
		if (newMD5 == null ? oldMD5 != null : !newMD5.equalsIgnoreCase(oldMD5)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean upgradeFileSizeChanged(UpgradeInfo oldUpgradeInfo, UpgradeInfo newUpgradeInfo) {
		if (oldUpgradeInfo == null || oldUpgradeInfo.isInvalid()) {
			return false;
		}

		String oldFileSize = oldUpgradeInfo.filesize;
		String newFileSize = newUpgradeInfo.filesize;
		// Same null rules as the md5 check, with sizes compared as text, so "100" and "0100"
		// differ.
		if (newFileSize == null ? oldFileSize != null : !newFileSize.equalsIgnoreCase(oldFileSize)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 1, 0 or -1. Each dot-separated part is parsed as an int, so a non-numeric part
	 * throws NumberFormatException. An empty version1 returns -1 even when version2 is also empty.
	 */
	public static int compareVersion(String version1, String version2) {
		if (TextUtils.isEmpty(version1)) {
			return -1;
		}

		if (TextUtils.isEmpty(version2)) {
			return 1;
		}

		String[] vals1 = version1.split("\\.");
		String[] vals2 = version2.split("\\.");
		int i = 0;
		// Compares numerically part by part, so "1.10" against "1.9" returns 1 at the second part.
		while (i < vals1.length && i < vals2.length) {
			int v1 = Integer.valueOf(vals1[i]);
			int v2 = Integer.valueOf(vals2[i]);
			i++;
			if (v1 > v2) {
				return 1;
			}
			if (v1 < v2) {
				return -1;
			}
		}

		if (i == vals1.length && i == vals2.length) {
			return 0;
		}
		// With equal shared parts the longer string wins, so "1.0.0" against "1.0" returns 1.
		return vals1.length > vals2.length ? 1 : -1;
	}

	public static void saveToPreferences(String key, String value) {
		sharePref.edit().putString(key, value).commit();
	}

	public static void saveToPreferences(String key, int value) {
		sharePref.edit().putInt(key, value).commit();
	}

	public static void saveToPreferences(String key, long value) {
		sharePref.edit().putLong(key, value).commit();
	}

	public static String getFromPreferences(String key, String defaultvalue) {
		return sharePref.getString(key, defaultvalue);
	}

	public static int getFromPreferences(String key, int defaultvalue) {
		return sharePref.getInt(key, defaultvalue);
	}

	public static long getFromPreferences(String key, long defaultvalue) {
		return sharePref.getLong(key, defaultvalue);
	}

	/**
	 * Missing keys become null fields, so after clearUpgradeInfo the loaded record has an empty
	 * flag and reports isInvalid.
	 */
	public static UpgradeInfo loadUpgradeInfo() {
		UpgradeInfo upInfo = new UpgradeInfo();
		upInfo.flag = sharePref.getString(KEY_FLAG, null);
		upInfo.version = sharePref.getString(KEY_VERSION, null);
		upInfo.name = sharePref.getString(KEY_NAME, null);
		upInfo.filesize = sharePref.getString(KEY_FILESIZE, null);
		upInfo.url = sharePref.getString(KEY_URL, null);
		upInfo.md5 = sharePref.getString(KEY_MD5, null);
		upInfo.info = sharePref.getString(KEY_INFO, null);
		upInfo.channelPackage = sharePref.getString(KEY_CHANNEL, null);
		return upInfo;
	}

	/**
	 * All fields go through one editor and one commit, so they are written together.
	 */
	public static void storeUpgradeInfo(UpgradeInfo upgradeInfo) {
		Editor editor = sharePref.edit();
		editor.putString(KEY_FLAG, upgradeInfo.flag);
		editor.putString(KEY_VERSION, upgradeInfo.version);
		editor.putString(KEY_NAME, upgradeInfo.name);
		editor.putString(KEY_FILESIZE, upgradeInfo.filesize);
		editor.putString(KEY_URL, upgradeInfo.url);
		editor.putString(KEY_MD5, upgradeInfo.md5);
		editor.putString(KEY_INFO, upgradeInfo.info);
		editor.putString(KEY_CHANNEL, upgradeInfo.channelPackage);
		editor.commit();
	}

	public static void clearUpgradeInfo() {
		Editor editor = sharePref.edit();
		editor.putString(KEY_FLAG, null);
		editor.putString(KEY_VERSION, null);
		editor.putString(KEY_NAME, null);
		editor.putString(KEY_FILESIZE, null);
		editor.putString(KEY_URL, null);
		editor.putString(KEY_MD5, null);
		editor.putString(KEY_INFO, null);
		editor.putString(KEY_CHANNEL, null);
		editor.commit();
	}

	/**
	 * A null ctx falls back to the Cocos activity. Any failure is printed and swallowed, so
	 * callers get no error signal.
	 */
	public static void showSystemInstallDialog(Context ctx, String path) {
		if (ctx == null) {
			ctx = AppActivity.getCocosActivity();
		}

		try { 
			// Makes the downloaded file readable by the installer. The exec call is not waited on,
			// so it may still be running when the intent is sent.
			String command = "chmod 755 " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
			Uri uri = Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the start succeed when ctx is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * callback is JavaScript source, evaluated on the GL thread once UpgradeManager reports the
	 * load has ended.
	 */
	public static void checkUpgrade(final String callback) {
		UpgradeManager.getInstance().start(true, new LoadUpgradeInfoObserver() {

			@Override
			public void onLoadStart() {

			}

			@Override
			public void onLoadEnd() {
				Cocos2dxHelper.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(callback);
					}
				});
			}
		});
	}

	/**
	 * Evaluates a fixed JavaScript call on the GL thread rather than on the caller's thread.
	 */
	public static void stopJsVideoPlay() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("home.stopVideoPlay()");
			}
		});
	}

	public static boolean isUpgradeDialogShowing() {
		return UpgradeManager.getInstance().isUpgradeDialogShowing();
	}
}

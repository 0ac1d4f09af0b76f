/*
 * Collects native crash dump files from a log folder on external storage and turns them into named
 * crash logs. handleLog asks searchForDumpFiles for every .dmp name. It renames each file to a
 * name built by logFileName, or deletes it when that name is already taken, then records in
 * preferences that an error occurred. logFileName combines the app version, a device id from
 * getMacAddress and a timestamp. The device id comes from Wi-Fi, from a preference cache, or from
 * an MD5-derived fallback built with getMD5Str and substringAndAddPrefix.
 */
package com.obrilor.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeCrashHandler {
	public final static String TAG = "NativeCrashHandler";
	public final static String CRASH_TYPE = "crash_aphone_";
	private static final String MAK_KEK = "mac_key";
	private static final String MAK_VALUE = "mac_value";
	/**
	 * Resolved once when the class loads, so every path built from it stays fixed for the life of
	 * the process.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + "/obrilor";
	/**
	 * This folder is both where dumps are searched for and where the renamed logs are written.
	 */
	private final String LOG_SDCARD_PATH = SAVE_FILE_PATH_DIRECTORY + "/log";
	/**
	 * Last device id found by getMacAddress; it is returned when a later lookup throws.
	 */
	private String mMacAddress;
	private Context mContext;
	public static final String UNKNOWN_VERSION = "versionUnknown";

	public NativeCrashHandler(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * <p>
	 * 处理Native异常日志
	 * 
	 * @return
	 */
	public int handleLog() {
		LogHelper.e(TAG, "native crash !");
		// Stays 0 whenever a listing was obtained, even an empty one; it becomes -1 only when the
		// directory listing comes back null.
		int ret = 0;
		String[] files = searchForDumpFiles();
		if (files != null) {
			for (String string : files) {
				LogHelper.e(TAG, "path" + string);
			}
		}

		if (files != null) {
			int i = 0;
			for (String fileName : files) {
				// The index i keeps names distinct within one run; the renamed file stays in the
				// same folder with a .log suffix.
				File newfile = new File(LOG_SDCARD_PATH + "/" + logFileName(CRASH_TYPE, i));
				i++;
				// When a log with this name already exists, the dump is deleted rather than
				// overwriting that log.
				if (!newfile.exists()) {
					File dmpFile = new File(LOG_SDCARD_PATH + "/" + fileName);
					LogHelper.e(TAG , "newfile :" + newfile.getPath() + "oldfile :" + dmpFile.getPath());
					dmpFile.renameTo(newfile);
				} else {
					File dmpFile = new File(LOG_SDCARD_PATH + "/" + fileName);
					LogHelper.e(TAG , "delete old dmp file :" + fileName);
					if (dmpFile.isFile()) {
						dmpFile.delete();
					}
				}
			}

			SharedPreferences prefs = mContext.getSharedPreferences("reported_error", Context.MODE_PRIVATE);
			boolean hasReportedError = prefs.getBoolean("error", false);
			LogHelper.e(TAG , "flag==" + hasReportedError);
			LogHelper.e(TAG , "fileName==" + files);

			SharedPreferences.Editor editor = prefs.edit();
			// The flag is set after any non-null listing, whether or not files were found.
			editor.putBoolean("error", true);
			editor.commit();
			LogHelper.e(TAG , "ok==");
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 *
	 * 产生日志文件名称
	 *
	 * @param type
	 *            错误类型
	 * @param count
	 *            产生序号
	 * @return
	 *
	 */
	public String logFileName(String type, int count) {
		String deviceId = getMacAddress(mContext);
		if (deviceId != null) {
			// Colons are stripped for use in a file name; a null id would appear as the text null.
			deviceId = deviceId.replace(":", "");
		}
		String dateStr = getDateByType(type);
		LogHelper.e(TAG,"适用于崩溃日志的日期-----------" + dateStr);
		// For version 2.0 and count 1 this gives crash_aphone_2.0_<id>_<14 digits>_1.log.
		return type + getAppVersionName(mContext) + "_" + deviceId + "_" + dateStr + "_"
				+ count + ".log";
	}

	public String getAppVersionName(Context context) {
		String versionName = UNKNOWN_VERSION;
		try {
			// Reads the package of the stored context; a lookup failure or an empty version name
			// yields UNKNOWN_VERSION.
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
				versionName = packageInfo.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			versionName = UNKNOWN_VERSION;
		}
		return versionName;
	}

	private void setCacheMacAddress(Context context, String mac) {
		if (context != null && !TextUtils.isEmpty(mac)) {
			SharedPreferences macPrefs = context.getSharedPreferences(MAK_KEK, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = macPrefs.edit();
			editor.putString(MAK_VALUE, mac);
			editor.commit();
		}
	}

	private String getCacheMacAddress(Context context) {
		if (context != null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(MAK_KEK, Context.MODE_PRIVATE);
			return sharedPrefs.getString(MAK_VALUE, null);
		}
		return null;
	}

	/**
	 * 
	 * 获取MAC地址：优先使用WiFi网卡地址，其次使用缓存，否则以当前时间的md5哈希生成
	 * 
	 * @param context
	 * @return
	 */
	public String getMacAddress(Context context) {
		try {
			String macAddress = null;
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A live Wi-Fi address wins and refreshes the cache, so later calls without Wi-Fi
			// reuse it.
			if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
				String mac = info.getMacAddress();
				setCacheMacAddress(context, mac);
				macAddress = info.getMacAddress();
				this.mMacAddress = macAddress;
				return macAddress;
			} else {
				macAddress = getCacheMacAddress(context);
				if (!TextUtils.isEmpty(macAddress)) {
					this.mMacAddress = macAddress;
					return macAddress;
				} else {
					// The fallback id is the MD5 of the current millisecond count, cut to 10 chars
					// and prefixed with AF for 12 chars, then cached so it stays stable across
					// calls.
					StringBuilder sb = new StringBuilder();
					sb.append(System.currentTimeMillis());
					macAddress = getMD5Str(sb.toString());
					macAddress = substringAndAddPrefix(macAddress, 5 * 2, "AF");
					if (!TextUtils.isEmpty(macAddress)) {
						setCacheMacAddress(context, macAddress);
						return macAddress;
					} else {
						macAddress = this.mMacAddress;
					}
				}
			}
			return macAddress;
		} catch (Exception e) {
			// Any exception, such as a missing Wi-Fi service, falls back to the id remembered on
			// this instance, which may be null.
			e.printStackTrace();
		}
		return this.mMacAddress;
	}

	/**
	 * 
	 * <p>
	 * md5加密,取16位。
	 * 
	 * @param pwd
	 * @return
	 */
	public String getMD5Str(String pwd) {
		MessageDigest md5;
		String snString = null;
		byte[] bytes = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(pwd.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			LogHelper.e(TAG,e.toString());
			return snString;
		} catch (UnsupportedEncodingException e) {
			LogHelper.e(TAG,e.toString());
			return snString;
		}
		// The 16 digest bytes become 32 hex chars; bytes under 0x10 are padded, so 0x0A gives 0a
		// rather than a.
		bytes = md5.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & bytes[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
			}
		}
		// Keeps chars 8 to 23, the middle 16 of the 32, in upper case.
		return snString = md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

	/**
	 * 
	 * 按字节数截取字符串，包含中文，并在其前加前缀
	 * 
	 * @param plainTextStr
	 * @param getLen
	 * @param prefix
	 * @return
	 */
	public String substringAndAddPrefix(String plainTextStr, int getLen, String prefix) {
		String returnStr = "";
		if (plainTextStr == null) {
			returnStr = "";
		} else {
			char[] array = plainTextStr.toCharArray();

			int countNum = 0;// 记录当前字节数
			int i = 0;// 当前字符
			while (i < array.length) {
				if (getLen > countNum) {
					// Bytes are counted in the platform default charset, so a multi-byte char can
					// push the total past getLen.
					countNum = countNum + String.valueOf(array[i]).getBytes().length;
					returnStr += array[i];
				} else {
					break;
				}
				i++;
			}

			// The prefix is added only when the cut lands on getLen or one past it; for a 16-char
			// hex string and getLen 10, countNum stops at 10, so AF is added.
			if (getLen == countNum || getLen == countNum - 1) {
				returnStr = prefix + returnStr;
			}
		}
		return returnStr;
	}

	/**
	 * 
	 * <p>
	 * 当前格式："yyyyMMddHHmmss"
	 * 
	 * @param type
	 * @return
	 */
	private String getDateByType(String type) {

		try {
			// Produces 14 digits from year down to second; the all-digits check vets the result
			// before it goes into a file name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			if (isAllDigits(str)) {
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "20130731000000";
	}

	private static boolean isAllDigits(String messages) {
		try {
			// The pattern \d* also matches the empty string.
			return messages.matches("\\d*");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * 扫描dump文件
	 * 
	 * @return
	 */
	private String[] searchForDumpFiles() {
		String[] fileNames = null;
		if (LOG_SDCARD_PATH != null) {
			File dir = new File(LOG_SDCARD_PATH + "/");
			// mkdir returns false when the folder already exists, hence the extra exists() check.
			boolean created = dir.mkdir();
			LogHelper.e(TAG,"created  " + created);
			if (created || dir.exists()) {
				fileNames = dir.list(new FilenameFilter() {
					public boolean accept(final File dir, final String name) {
						// The suffix match is case-sensitive, so .DMP files are skipped.
						return name.endsWith(".dmp");
					}
				});
			} else {
				// Returned when the folder can't be made; handleLog treats this as success with no
				// files.
				fileNames = new String[0];
			}
		} else {
			fileNames = new String[0];
			LogHelper.e(TAG, "Can't search for exception as file path is null.");
		}
		return fileNames;
	}
}

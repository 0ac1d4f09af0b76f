/*
 * Static lookups of device and app facts, read from the package manager, build constants, system
 * services, network interfaces and the data partition. Each method reads fresh except getFsudid,
 * which caches its hash after the first success. The lookups that catch errors return an empty
 * string, 0 or null instead of throwing.
 */
package com.milavia.tv.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.cocos.funtv.FunApplication;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

import unnamed.DiskBasedCache;

/**
 * 设备信息：mac、版本、渠道号、内存、ip等
 */
public class DeviceInfoUtil {
	/** 渠道号在manifest的meta-data里 */
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	private static String sFsudid;

	private static PackageInfo getPackageInfo() {
		FunApplication app = FunApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers treat null as unknown and fall back to an empty string or zero.
			return null;
		}
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public static long getInstallAPPTime() {
		PackageInfo info = getPackageInfo();
		// firstInstallTime is in milliseconds; dividing by 1000 gives whole seconds since the
		// epoch.
		return info == null ? 0 : info.firstInstallTime / 1000;
	}

	public static String getChannelNumber() {
		FunApplication app = FunApplication.getInstance();
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(
					app.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				// Numeric meta-data values come back from the bundle as Integer, so String.valueOf
				// turns either a string or a number into text.
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMacAddress(Context context) {
		return DiskBasedCache.getMacAddress();
	}

	/** 设备唯一标识：mac的md5 */
	public static String getFsudid() {
		if (sFsudid == null) {
			String mac = getMacAddress(null);
			try {
				// Falls back to Build.SERIAL when no MAC is available.
				byte[] md5 = MessageDigest.getInstance("MD5").digest(
						(mac == null ? Build.SERIAL : mac).getBytes("UTF-8"));
				// BigInteger with signum 1 reads the digest as positive, and %032x pads to 32 hex
				// digits, keeping leading zero bytes that toString(16) would drop.
				sFsudid = String.format("%032x", new BigInteger(1, md5));
			} catch (Exception e) {
				// Failure returns without caching, so the next call tries again.
				return "";
			}
		}
		return sFsudid;
	}

	public static String getDevice(String defaultDevice) {
		return Build.MODEL == null || Build.MODEL.length() == 0 ? defaultDevice : Build.MODEL;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getPhoneImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing service, no id, or an exception such as a missing permission all give an
			// empty string.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Takes the first non-loopback address with 4 bytes, meaning IPv4, in
					// interface enumeration order.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 内存总大小(字节) */
	public static long getTotalInternalMemory() {
		ActivityManager am = (ActivityManager) FunApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// totalMem is total RAM in bytes, as reported by the system.
		return info.totalMem;
	}

	/** 存储总大小(字节) */
	public static long getDeviceMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Measured on the data partition, not external storage.
		return stat.getTotalBytes();
	}

	/** 存储可用大小(字节) */
	public static long getDeviceAvailableMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/** 内存不少于1G且至少两核 */
	public static boolean isDevicePerformanceOK() {
		// The threshold is 1073741824 bytes, and both conditions must hold.
		return getTotalInternalMemory() >= 1024L * 1024 * 1024
				&& Runtime.getRuntime().availableProcessors() >= 2;
	}
}

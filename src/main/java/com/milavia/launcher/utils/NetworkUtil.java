/*
 * Two address helpers: one reads the active network's IPv4 address, the other formats an integer
 * address.
 */
package com.milavia.launcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import com.cocos.funtv.FunApplication;

import java.net.Inet4Address;

/**
 * 网络地址工具
 */
public final class NetworkUtil {

	/** 当前网络的IPv4地址，没有时返回null */
	public static String getLocalIpAddress() {
		ConnectivityManager cm = (ConnectivityManager) FunApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the first non-loopback IPv4 link address; null when the link properties are
		// missing or hold no such address.
		LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
		if (properties != null) {
			for (LinkAddress address : properties.getLinkAddresses()) {
				if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress()) {
					return address.getAddress().getHostAddress();
				}
			}
		}
		return null;
	}

	/** DhcpInfo里的地址是低字节在前 */
	public static String ipIntToString(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}

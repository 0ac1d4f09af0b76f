/*
 * Bridges the system Wi-Fi service to listeners that receive each change as a Message: what is the
 * event code, arg1 a network id, arg2 an error code and obj the payload. resume() registers one
 * receiver for six Wi-Fi actions and starts a scan, pause() unregisters it, and listeners hear
 * events only in between. getAccessPoints builds the list that the scan and id events carry, and
 * connect writes a configuration when needed before enabling the network.
 */
package com.milavia.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.milavia.launcher.constants.JavascriptJavaConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WifiManager的封装：把系统wifi广播转成WifiListenter事件
 * 1 wifi状态，2 热点列表，3 连接状态，4 信号强度，5 网络id变化
 */
public class DelegateWifiManager {

	public interface WifiListenter {
		void onEvent(Message message);
	}

	private Context mContext;
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Delivery follows registration order; registerWifiListener refuses duplicates.
	 */
	private List<WifiListenter> mListeners = new ArrayList<WifiListenter>();
	/**
	 * Keeps registerReceiver and unregisterReceiver paired, since unregistering a receiver that
	 * isn't registered throws.
	 */
	private boolean mResumed = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				notifyListeners(JavascriptJavaConstants.WIFI_STATE_CHANGE, 0, 0, state);
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					// Scanning as soon as Wi-Fi comes on makes a scan-results event, and so a
					// fresh list, follow.
					mWifiManager.startScan();
				}
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
					|| WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
				// Both actions rebuild the whole merged list and send it as obj.
				notifyListeners(JavascriptJavaConstants.WIFI_AP_CHANGE, 0, 0, getAccessPoints());
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					// arg1 is the network id of the current connection and obj is the
					// DetailedState.
					notifyListeners(JavascriptJavaConstants.WIFI_NETWORK_STATE_CHANGE, mWifiManager.getConnectionInfo().getNetworkId(), 0, info.getDetailedState());
				}
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
				// Zero means no error; a supplicant error is reported as a FAILED state with the
				// code in arg2.
				if (error != 0) {
					notifyListeners(JavascriptJavaConstants.WIFI_NETWORK_STATE_CHANGE, mWifiManager.getConnectionInfo().getNetworkId(), error, DetailedState.FAILED);
				}
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				// A missing extra gives Integer.MIN_VALUE, which calculateSignalLevel maps to
				// level 0; levels range from 0 to MAX_LEVEL - 1.
				int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
				notifyListeners(JavascriptJavaConstants.WIFI_RSSI_CHANGED, 0, 0, WifiManager.calculateSignalLevel(rssi, AccessPoint.MAX_LEVEL));
			}
		}
	};

	public DelegateWifiManager(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void registerWifiListener(WifiListenter listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterWifiListener(WifiListenter listener) {
		mListeners.remove(listener);
	}

	public void resume() {
		if (!mResumed) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, filter);
			mResumed = true;
		}
		// A scan is requested on every resume, even when the receiver was already registered.
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.startScan();
		}
	}

	public void pause() {
		if (mResumed) {
			mContext.unregisterReceiver(mReceiver);
			mResumed = false;
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	/**
	 * 已保存的网络和扫描到的热点合并，按AccessPoint的顺序排列
	 */
	public List<AccessPoint> getAccessPoints() {
		// Saved networks come first, each marked with the current connection and the Wi-Fi
		// DetailedState, which is null when ConnectivityManager has no Wi-Fi info.
		List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
		NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		DetailedState state = wifiInfo == null ? null : wifiInfo.getDetailedState();
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				AccessPoint ap = new AccessPoint(config);
				ap.update(mWifiManager.getConnectionInfo(), state);
				accessPoints.add(ap);
			}
		}
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Hidden networks with no SSID and ad-hoc ([IBSS]) networks are left out.
				if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
					continue;
				}
				boolean found = false;
				// The loop does not stop at the first match, so every entry whose update accepts
				// the result takes it; only a result that no entry accepts becomes a new entry.
				for (AccessPoint ap : accessPoints) {
					if (ap.update(result)) {
						found = true;
					}
				}
				if (!found) {
					accessPoints.add(new AccessPoint(result));
				}
			}
		}
		// The order comes from AccessPoint.compareTo.
		Collections.sort(accessPoints);
		return accessPoints;
	}

	/**
	 * 有密码或未保存的网络先写入配置，再连接
	 */
	public boolean connect(AccessPoint ap, String password) {
		int networkId = ap.getNetworkId();
		// A saved network with no new password skips straight to enableNetwork with its stored
		// configuration.
		if (networkId == AccessPoint.INVALID_NETWORK_ID || (password != null && password.length() > 0)) {
			WifiConfiguration config = new WifiConfiguration();
			// The SSID is stored in quotes, as the framework expects for text SSIDs.
			config.SSID = AccessPoint.convertToQuotedString(ap.getSsid());
			switch (ap.getSecurity()) {
				case AccessPoint.SECURITY_NONE:
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					break;
				case AccessPoint.SECURITY_WEP:
					// WEP uses no key management, allows open and shared authentication, and puts
					// the password in key slot 0.
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					config.wepKeys[0] = AccessPoint.convertToQuotedString(password);
					break;
				case AccessPoint.SECURITY_PSK:
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					config.preSharedKey = AccessPoint.convertToQuotedString(password);
					break;
				default:
					// Any other security type is set up for EAP with IEEE 802.1X key management.
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
					break;
			}
			if (networkId == AccessPoint.INVALID_NETWORK_ID) {
				networkId = mWifiManager.addNetwork(config);
				// A failed addNetwork is detected by comparing with the invalid id, and then
				// nothing is enabled.
				if (networkId == AccessPoint.INVALID_NETWORK_ID) {
					return false;
				}
				// Listeners learn the new id together with the SSID it belongs to.
				notifyListeners(JavascriptJavaConstants.WIFI_NETWORK_ID_CHANGE, networkId, 0, ap.getSsid());
			} else {
				config.networkId = networkId;
				// The saved entry is overwritten in place under the same id.
				mWifiManager.updateNetwork(config);
			}
		}
		// With disableOthers set to true, enabling this network disables the other saved ones so
		// the device joins it.
		return mWifiManager.enableNetwork(networkId, true);
	}

	public boolean forget(int networkId) {
		return mWifiManager.removeNetwork(networkId);
	}

	private void notifyListeners(int what, int arg1, int arg2, Object obj) {
		// A copy is iterated so a listener may register or unregister during onEvent; each
		// listener gets its own Message.
		for (WifiListenter listener : new ArrayList<WifiListenter>(mListeners)) {
			Message message = Message.obtain();
			message.what = what;
			message.arg1 = arg1;
			message.arg2 = arg2;
			message.obj = obj;
			listener.onEvent(message);
		}
	}
}

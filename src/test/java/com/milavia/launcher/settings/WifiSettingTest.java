/*
 * Checks WifiSetting against Robolectric's Wi-Fi and connectivity shadows. It reads the Wi-Fi
 * state, scan results, saved networks and DHCP data, and reports to the game through scripts that
 * call launcher.eventCenter.onWifiEvent with an object holding eventId and obj. Each test starts
 * with one saved network, Home, which is also the current connection, plus three scan results.
 * resume must run before the setting reports anything, and destroy runs after each test so
 * broadcasts stop reaching the game.
 */
package com.milavia.launcher.settings;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {
	/**
	 * Prefix of every Wi-Fi event script; tests append {"eventId":n to wait for one kind of event.
	 */
	private static final String EVENT = "launcher.eventCenter.onWifiEvent(";
	private Context app;
	private WifiManager wifi;
	private int homeId;

	@Before
	public void setUp() {
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration home = new WifiConfiguration();
		// Saved configurations hold the SSID in double quotes, while scan results carry it bare.
		home.SSID = "\"Home\"";
		home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		homeId = wifi.addNetwork(home);
		// Guest is open ([ESS]), Home uses WPA2-PSK, and the third has an empty SSID with the
		// strongest signal, -30.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Guest", "00:00:00:00:00:02", "[ESS]", -70, 2412),
				ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
				ShadowScanResult.newInstance("", "00:00:00:00:00:03", "[ESS]", -30, 2462)));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The current connection is the saved Home network.
		shadowOf(info).setNetworkId(homeId);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		WifiSetting.destroy();
	}

	@Test
	public void accessPointsGoToTheGameConnectedFirst() {
		// Wi-Fi is on in the shadow, yet the setting reports false until resume.
		assertFalse(WifiSetting.isWifiEnabled());
		WifiSetting.resume();
		assertTrue(WifiSetting.isWifiEnabled());
		WifiSetting.getAccessPoints();
		// Event 2 carries the list of access points.
		JSONObject event = (JSONObject) arg(waitFor(EVENT));
		assertEquals(2, event.getIntValue("eventId"));
		JSONArray aps = event.getJSONArray("obj");
		// The empty-SSID result is dropped, and Home comes first although Guest was scanned first,
		// because Home is connected. Only the connected entry has a state, and the unsaved network
		// has networkId -1. Security is 2 for the WPA2-PSK entry and 0 for the open one.
		assertEquals(2, aps.size());
		assertEquals(JSON.parse("{'connected':true,'ssid':'Home','level':" + WifiManager.calculateSignalLevel(-40, 3) + ",'security':2,'networkId':" + homeId
				+ ",'state':" + DetailedState.CONNECTED.ordinal() + "}"), aps.get(0));
		assertEquals(JSON.parse("{'connected':false,'ssid':'Guest','level':" + WifiManager.calculateSignalLevel(-70, 3)
				+ ",'security':0,'networkId':-1}"), aps.get(1));
	}

	@Test
	public void connectSavesTheNetworkAndForgetRemovesIt() {
		WifiSetting.resume();
		// Truncated JSON is refused with false.
		assertFalse(WifiSetting.connect("{\"ssid\":\"Guest\"", "secret"));
		// Event 5 carries the saved network's new id and SSID. The saved config has the quoted
		// SSID and password, and that network is the one enabled.
		assertTrue(WifiSetting.connect("{\"networkId\":-1,\"ssid\":\"Guest\",\"security\":2,\"level\":1}", "secret"));
		JSONObject event = (JSONObject) arg(waitFor(EVENT));
		assertEquals(5, event.getIntValue("eventId"));
		int guestId = event.getJSONObject("obj").getIntValue("networkId");
		assertEquals("Guest", event.getJSONObject("obj").getString("ssid"));
		WifiConfiguration saved = shadowOf(wifi).getWifiConfiguration(guestId);
		assertEquals("\"Guest\"", saved.SSID);
		assertEquals("\"secret\"", saved.preSharedKey);
		assertEquals(guestId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		// Forgetting the network leaves only Home saved.
		assertTrue(WifiSetting.forget(guestId));
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}

	@Test
	public void dhcpInfoIsSentAsDottedAddresses() {
		// Before resume no DHCP data is read, so the result is {}.
		assertEquals("{}", WifiSetting.getDhcpInfo());
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 23 << 24 | 1 << 16 | 168 << 8 | 192;
		dhcp.gateway = 1 << 24 | 1 << 16 | 168 << 8 | 192;
		dhcp.netmask = 255 << 16 | 255 << 8 | 255;
		dhcp.dns1 = 8 << 24 | 8 << 16 | 8 << 8 | 8;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiSetting.resume();
		assertEquals(JSON.parse("{'ipAddress':'192.168.1.23','gateway':'192.168.1.1','netmask':'255.255.255.0','dns':'8.8.8.8'}"),
				JSON.parse(WifiSetting.getDhcpInfo()));
	}

	@Test
	public void wifiBroadcastsBecomeGameEvents() {
		WifiSetting.resume();
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// The enabled Wi-Fi state, 3, arrives as event 1.
		assertEquals(JSON.parse("{'eventId':1,'obj':3}"), arg(waitFor(EVENT)));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(DetailedState.OBTAINING_IPADDR, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTING)));
		// Event 3 takes its networkId from the current connection, homeId; state is the
		// DetailedState ordinal.
		assertEquals(JSON.parse("{'eventId':3,'obj':{'networkId':" + homeId + ",'errorCode':0,'state':"
				+ DetailedState.OBTAINING_IPADDR.ordinal() + "}}"), arg(waitFor(EVENT + "{\"eventId\":3")));
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
		// Event 4 carries the new RSSI of -40 as a level.
		assertEquals(JSON.parse("{'eventId':4,'obj':" + WifiManager.calculateSignalLevel(-40, 3) + "}"),
				arg(waitFor(EVENT + "{\"eventId\":4")));
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		// After destroy, a broadcast followed by a full run of the main looper produces no script,
		// so the receivers no longer forward events.
		WifiSetting.destroy();
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -90));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Cocos2dxJavascriptJavaBridge.SCRIPTS.isEmpty());
	}
}

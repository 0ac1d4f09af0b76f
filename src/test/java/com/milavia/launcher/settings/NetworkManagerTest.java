/*
 * Drives NetworkManager through Robolectric's connectivity and Wi-Fi shadows. The launcher start
 * reads the active network type and the Wi-Fi signal level. Later connectivity and RSSI broadcasts
 * reach the game as scripts in the bridge's SCRIPTS list, which waitFor reads back. Static state
 * is reset before and after each test.
 */
package com.milavia.launcher.settings;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	@Before
	public void setUp() throws Exception {
		// Nulls the private static sContext by reflection, so a context kept by an earlier test is
		// not reused.
		Field context = NetworkManager.class.getDeclaredField("sContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	@After
	public void tearDown() {
		NetworkManager.destroy();
	}

	@Test
	public void networkTypeAndSignalLevelWithTheirChangeEvents() {
		// Emptied so that waitFor only finds scripts caused by this test.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setRssi(-45);
		shadowOf(wifi).setConnectionInfo(info);
		Launcher.start();
		// 1 is ConnectivityManager.TYPE_WIFI; the level is the RSSI of -45 mapped onto three
		// levels, 0 to 2.
		assertEquals(1, NetworkManager.getNetworkType());
		assertEquals(WifiManager.calculateSignalLevel(-45, 3), NetworkManager.getSignalLevel());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		// Once the type is TYPE_ETHERNET, which is 9, the broadcast makes the manager post the new
		// type to the game.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("launcher.eventCenter.onNetworkChanged(9)", waitFor("launcher.eventCenter.onNetworkChanged("));
		assertEquals(9, NetworkManager.getNetworkType());

		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		// The intent carries no new RSSI; with the supplicant disconnected, the level sent is 0.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		assertEquals("launcher.eventCenter.onRssiChanged(0)", waitFor("launcher.eventCenter.onRssiChanged("));
	}
}

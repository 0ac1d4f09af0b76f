/*
 * Checks that LanSetting.getDhcpInfo reports, as JSON, the IPv4 address found in the active
 * network's link properties.
 */
package com.milavia.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanSettingTest {

	@Test
	public void dhcpInfoHoldsTheIpv4AddressOfTheActiveNetwork() {
		// With no link properties set on the active network, the result is an empty JSON object.
		assertEquals("{}", LanSetting.getDhcpInfo());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties properties = new LinkProperties();
		properties.addLinkAddress(new LinkAddress("fe80::1/64"));
		// The IPv6 link-local address is added first, yet only the IPv4 one is reported, without
		// its /24 prefix length.
		properties.addLinkAddress(new LinkAddress("192.168.2.40/24"));
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
		assertEquals("{\"ipAddress\":\"192.168.2.40\"}", LanSetting.getDhcpInfo());
	}
}

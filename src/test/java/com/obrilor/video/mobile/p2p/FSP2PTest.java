/*
 * Starts the kernel through Kernel.start and reads the kernel log to check the order of its
 * start-up commands. It then sends a connectivity broadcast with wifi active and expects the
 * network change receiver to switch the net type and pass the device IP as an int.
 */
package com.obrilor.video.mobile.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilor.video.mobile.p2p.client.NetChangeBroadCast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FSP2PTest {

	@Test
	public void startAnswersHelloAndNetChangeSetsNetType() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FSP2P fsp2p = Kernel.start(context);
		assertEquals(0, fsp2p.getEumTaskNum());
		// The start-up commands are written over time, so the test waits for this later line
		// before it checks the earlier sequence.
		Kernel.waitFor(() -> Kernel.log(context).contains("setGlobeParam 6 10"));
		assertTrue(Kernel.log(context).contains("activeFspService\nmanageTask  0 0\nsetNetType 2\nsetGlobeParam 1 -1\n"));

		// The receiver is registered here so that the broadcast sent below reaches it.
		context.registerReceiver(new NetChangeBroadCast(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Kernel.waitFor(() -> Kernel.log(context).contains("setNetType 1\nsetGlobeParam 7 "));
		// endsWith checks that the IP value completes the line and that nothing was logged after
		// it.
		assertTrue(Kernel.log(context).endsWith("setGlobeParam 7 " + Utils.ipToInt(fsp2p.getIPAddress()) + "\n"));
	}
}

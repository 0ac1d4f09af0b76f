package com.obrilor.video.mobile.p2p;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obrilor.video.mobile.p2p.client.P2pHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test help: a freshly started stand-in kernel, waiting on conditions, the kernel's log. */
public final class Kernel {
	private Kernel() {
	}

	/** Runs the main looper until the condition holds (5 s at most). */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Shuts down any kernel left by an earlier test, starts it as the program does and waits for hello's task count. */
	public static FSP2P start(Context context) throws Exception {
		FSP2P.getInstance(context).destoryP2PKernel();
		FSP2P fsp2p = FSP2P.getInstance(context);
		assertTrue(fsp2p.startP2P(false));
		waitFor(() -> fsp2p.getEumTaskNum() >= 0);
		return fsp2p;
	}

	/** Has the kernel make a play task for an fsp URL, as the players do, and gives back the play URL it broadcasts. */
	public static String playUrl(Context context, String fspUrl) throws Exception {
		final String[] url = new String[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				url[0] = intent.getStringExtra(P2PUtils.PLAY_P2P_URL);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(P2PUtils.PLAY_P2P_CAST));
		P2pHelper.getInstance(context).executeP2pPlay(fspUrl, null, "Show", "高清");
		waitFor(() -> url[0] != null);
		context.unregisterReceiver(receiver);
		return url[0];
	}

	public static String log(Context context) throws Exception {
		File file = new File(Utils.getNativeLogPath(context), "fsp2p.log");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}
}

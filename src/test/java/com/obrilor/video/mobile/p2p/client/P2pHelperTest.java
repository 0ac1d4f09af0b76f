/*
 * Drives P2pHelper against a freshly started kernel and checks the effects in two places: play and
 * preload broadcasts collected by listen(), and commands in the kernel log. The tests cover the
 * play URL for the current and the next episode, and the sweep that deletes older kernel tasks.
 * They also cover seeking, which must reach the kernel only while P2P play is on, and buffer
 * progress polled from task details.
 */
package com.obrilor.video.mobile.p2p.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.Kernel;
import com.obrilor.video.mobile.p2p.P2PUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.BackEnd;
import stubserver.PlayerMedia;

@RunWith(RobolectricTestRunner.class)
public class P2pHelperTest {
	/**
	 * The first two hashes of PlayerMedia.MEDIA in iteration order; the static block throws if it
	 * lists fewer than two.
	 */
	static final String EP1;
	static final String EP2;

	static {
		Iterator<String> hashes = PlayerMedia.MEDIA.keySet().iterator();
		EP1 = hashes.next();
		EP2 = hashes.next();
	}

	/**
	 * Builds an fsp URL with a size, a 60 s duration and one more field after them.
	 */
	static String fsp(String hash) {
		return "fsp://" + hash + "|sz=9216000|td=60|jm=42";
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Broadcasts in arrival order, filled by the receiver that listen() registers.
	 */
	private final List<Intent> received = new ArrayList<Intent>();

	private void listen() {
		IntentFilter filter = new IntentFilter(P2PUtils.PLAY_P2P_CAST);
		filter.addAction(P2PUtils.PRELOAD_P2P_CAST);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@Test
	public void playTaskBroadcastsPlayUrlAndPreloadsNextEpisode() throws Exception {
		BackEnd.start();
		Kernel.start(context);
		listen();
		P2pHelper helper = P2pHelper.getInstance(context);
		// This URL has no hash. The first broadcast must already be EP1's, so this call must not
		// broadcast ahead of it.
		helper.executeP2pPlay("fsp://|sz=100|", null, "Show", "高清");
		// The lower-case hash must come back in the play URL as EP1 is listed, and the second fsp
		// URL must produce the preload broadcast.
		helper.executeP2pPlay(fsp(EP1.toLowerCase()), fsp(EP2), "Show", "高清");
		Kernel.waitFor(() -> received.size() == 2);
		assertEquals(P2PUtils.PLAY_P2P_CAST, received.get(0).getAction());
		assertEquals("http://127.0.0.1:8088/fsp/" + EP1, received.get(0).getStringExtra(P2PUtils.PLAY_P2P_URL));
		assertEquals(P2PUtils.PRELOAD_P2P_CAST, received.get(1).getAction());
		assertEquals("http://127.0.0.1:8088/fsp/" + EP2, received.get(1).getStringExtra(P2PUtils.PLAY_P2P_URL));
	}

	@Test
	public void sweepDeletesEveryKernelTaskButTheLatest() throws Exception {
		BackEnd.start();
		Kernel.start(context);
		listen();
		P2pHelper helper = P2pHelper.getInstance(context);
		helper.executeP2pPlay(fsp(EP1), fsp(EP2), "Show", "高清");
		Kernel.waitFor(() -> received.size() == 2);
		// A third hash, played after the two episodes, so that it is the latest task.
		String other = "0123456789ABCDEF0123456789ABCDEF01234567";
		Kernel.playUrl(context, fsp(other));
		FSP2P fsp2p = FSP2P.getInstance(context);
		fsp2p.startP2pQueryListTaskInfo();
		// Waits until the queried task list holds all three tasks, so that the sweep sees each of
		// them.
		Kernel.waitFor(() -> fsp2p.getP2ptaskinfo() != null && fsp2p.getP2ptaskinfo().size() == 3);
		helper.deleteKernelBadTask();
		String log = Kernel.log(context);
		// Each older task must get manageTask with 5 0, while the latest task must not.
		assertTrue(log.contains("manageTask " + EP1 + " 5 0") && log.contains("manageTask " + EP2 + " 5 0"));
		assertFalse(log.contains("manageTask " + other + " 5 0"));
	}

	@Test
	public void seekMovesDownloadPositionOfPlayingTaskOnlyInP2pPlay() throws Exception {
		BackEnd.start();
		Kernel.start(context);
		Kernel.playUrl(context, fsp(EP2));
		P2pHelper helper = P2pHelper.getInstance(context);
		// While P2P play is off, the seek to 12000 must not reach the kernel.
		P2PUtils.setP2pPlay(false);
		helper.seekToPostion(12000);
		P2PUtils.setP2pPlay(true);
		helper.seekToPostion(30000);
		// Sets the flag back to false so that it does not stay on after this test.
		P2PUtils.setP2pPlay(false);
		// The log is read without waiting, so the 30000 seek is expected to be logged before
		// seekToPostion returns.
		String log = Kernel.log(context);
		assertFalse(log.contains("setDownloadPosition " + EP2 + " 0 12000"));
		assertTrue(log.contains("setDownloadPosition " + EP2 + " 0 30000"));
	}

	@Test
	public void bufferProgressFromTaskDetailsRisesToNinetyAndCompletes() throws Exception {
		BackEnd.start();
		Kernel.start(context);
		Kernel.playUrl(context, fsp(EP1));
		final List<long[]> changes = new ArrayList<long[]>();
		P2pHelper helper = P2pHelper.getInstance(context);
		// Keeps the progress and download progress of each update; speed is ignored.
		helper.setBufferProgressListener((progress, speed, downloadProgress) -> {
			changes.add(new long[] {progress, downloadProgress});
			return 0;
		});
		helper.onBufferbegin();
		// Four 250 ms steps give the progress polling one second of main-looper time.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		// Progress starts at 5 and must rise to 90, with download progress at 1000, within that
		// second.
		assertEquals(5, changes.get(0)[0]);
		assertArrayEquals(new long[] {90, 1000}, changes.get(changes.size() - 1));
		// Completion must stop the updates: the last values stay the same, and another second of
		// looper time adds none.
		helper.onBufferComplete();
		assertArrayEquals(new long[] {90, 1000}, changes.get(changes.size() - 1));
		int count = changes.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(count, changes.size());

		// After the task is deleted, a detail query for it still runs through the looper; the test
		// only expects this not to throw.
		helper.deleteCurrentTask();
		FSP2P.getInstance(context).p2pQueryTaskDetailInfo(EP1);
		shadowOf(Looper.getMainLooper()).idle();
		helper.detachBufferProgressListener();
	}
}

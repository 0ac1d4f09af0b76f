/*
 * Drives the video player under Robolectric against a local stub back end and checks the
 * statistics requests that playback sends. setUp starts the stub server with its received list
 * emptied, hands each stub media hash to ServedMedia, then starts the launcher activity and the
 * kernel. play() has the game start episode 2 of media 102, builds the player activity from the
 * intent the launcher started, fires the surface callbacks by hand and waits until playback runs.
 * The tests move the main looper forward through run() and read each report back from the stub
 * server: first buffer, stall, seek buffer and play time, or the upload of the buffered player log
 * when the player leaves.
 */
package com.milavia.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.report.Reports;
import com.obrilor.player.play.funshionplayer.ServedMedia;
import com.obrilor.video.mobile.p2p.Kernel;
import com.telvelio.dataManager.WebDataManager;

import org.cocos2dx.javascript.Launcher;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.BackEnd;
import stubserver.PlayerMedia;
import stubserver.ReportRoutes;
import unnamed.LogFileUtil;
import unnamed.LogMode;
import unnamed.PlayerLogger;

@RunWith(RobolectricTestRunner.class)
public class PlayerReportsTest {
	/** Episode 2 of media 102 in its first clarity (high_dvd): 6 s. */
	private static final String A = "3A0E7C1F6B2D49A8851C0F2E7D4B6A9C1E3F5A70";
	/**
	 * The launcher started in setUp; play() takes the player's intent from it and hands its
	 * application context to the kernel.
	 */
	private Activity launcher;
	/**
	 * Kept so that the log test can pause the player after it finishes.
	 */
	private ActivityController<FunVideoPlayerActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Each test starts with no recorded requests, so the count of exactly one fbuffer checked
		// later sees only this test's requests.
		BackEnd.start().clearReceived();
		for (String hash : PlayerMedia.MEDIA.keySet()) {
			// The same local URL form is used for A's MediaInfo in the stall test and in the
			// setMediaData line the log test expects.
			ServedMedia.add("http://127.0.0.1:8088/fsp/" + hash);
		}
		// The launcher must exist first because the kernel is started with its application
		// context.
		launcher = Launcher.start();
		Kernel.start(launcher.getApplicationContext());
	}

	/** The game, on its detail page, opens episode 2 of media 102; the player's surface comes and it plays. */
	private FunVideoPlayerActivity play() throws Exception {
		JSONObject media = FunVideoPlayerActivityTest.media("102");
		// The homeplay report is expected to carry these two entries followed by Play.
		ReportUtil.appendHomePlayPathString("Home");
		ReportUtil.appendHomePlayPathString("Detail");
		// Asks for episode "2" in clarity "high_dvd"; the fbuffer report then carries eid 10202
		// and cl 3.
		WebDataManager.cocosStartToPlay(0, "obrilor", "fsp://" + A + "|mn=x.mp4|", media.toString(), "2", "high_dvd", "国语", 0);
		// setup() takes the activity through create, start and resume, as Android would after the
		// launcher started it.
		controller = Robolectric.buildActivity(FunVideoPlayerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		FunVideoPlayerActivity player = controller.get();
		run(() -> FunVideoPlayerActivityTest.surface(player.getWindow().getDecorView()) != null);
		// Robolectric's fake surface holder never calls its callbacks, so each one gets
		// surfaceCreated here by hand.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(FunVideoPlayerActivityTest.surface(player.getWindow().getDecorView())).getFakeSurfaceHolder();
		// The list is copied so that a callback which adds or removes callbacks does not break the
		// loop.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
		// The manager stays null until the surface exists, so it is checked before the player is.
		run(() -> player.getManager() != null && player.getManager().player.isPlaying());
		return player;
	}

	/** Runs the main looper, its clock at about twice real speed, until the condition holds (10 s at most). */
	private static void run(Kernel.Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			// Fails with "timed out" instead of looping forever once 10 s of wall time have gone.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep gives the stub server and the other threads wall time to run between
			// looper steps.
			Thread.sleep(10);
		}
	}

	private static Map<String, String> report(String path) throws Exception {
		// Waits for at least one request to the path on the stats host, then returns the
		// parameters that Reports.stat reads for it.
		run(() -> !BackEnd.start().received(ReportRoutes.STATS_HOST, path).isEmpty());
		return Reports.stat(path).params;
	}

	private static void press(Activity activity, int keyCode) {
		// A down and an up event make one press; the 100 ms of looper time then runs the work the
		// key posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aPlayReportsItsFirstBufferAStallASeekAndItsPlayTime() throws Exception {
		// the media stalls for 2 s at 1.5 s, and again at 4.5 s (after the seek to 4 s)
		ShadowMediaPlayer.MediaInfo stalls = new ShadowMediaPlayer.MediaInfo(6000, 0);
		// The underruns are scheduled before play() so that the player's data source for A picks
		// them up.
		stalls.scheduleBufferUnderrunAtOffset(1500, 2000);
		stalls.scheduleBufferUnderrunAtOffset(4500, 2000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8088/fsp/" + A), stalls);
		// The wall time at the start bounds the btm and vtm values, which cannot be larger than
		// the time that has passed.
		long start = System.currentTimeMillis();
		FunVideoPlayerActivity player = play();

		Map<String, String> p = report("/ecom_mobile/fbuffer");
		// The first buffer is reported from position 0, with the media id, the episode id and the
		// clarity of the request.
		assertEquals("0", p.get("ok"));
		assertEquals(A, p.get("ih"));
		assertEquals("102", p.get("mid"));
		assertEquals("10202", p.get("eid"));
		assertEquals("tv", p.get("type"));
		assertEquals("1", p.get("vt"));
		assertEquals("3", p.get("cl"));
		assertEquals("0", p.get("bpos"));
		assertTrue(Long.parseLong(p.get("btm")) <= System.currentTimeMillis() - start);
		p = report("/ott/homeplay");
		assertEquals("Home,Detail,Play", p.get("action"));
		assertEquals("102", p.get("mid"));
		p = report("/mobile/appplay");
		assertEquals("102", p.get("mediaid"));
		assertEquals(A, p.get("infohash"));

		// the looper stops where the stall has ended, so that the play stays clear of the second one
		run(() -> player.getManager().playStats.stuckNum == 1);
		// Read only once stuckNum is 1, so exactly one stall has been counted when its report is
		// taken.
		Map<String, String> stuck = Reports.stat("/ecom_mobile/stuck").params;
		assertEquals("1000", stuck.get("stkpos"));
		// The 2 s underrun is seen as a stall of more than 150 ms.
		assertTrue(Long.parseLong(stuck.get("stktm")) > 150);
		assertEquals(A, stuck.get("ih"));

		// Two centre presses, with 100 ms of wall time between them, come before the seek.
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		Thread.sleep(100);
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		// Whole seconds times 1000, e.g. 2.7 s becomes 2 and then 2000, which must match the
		// dbuffer spos.
		int shown = player.getManager().getCurrentPositionSec() * 1000;
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		SeekBar bar = player.getUi().controlPanel.progressBar;
		// The listener is called directly because Robolectric does not track touches; progress 4
		// is expected as bpos 4000.
		bar.setProgress(4);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The seek lands next to the second underrun, at 4.5 s, so the drag buffer lasts until
		// that stall clears.
		run(() -> !player.getManager().isDragBuffering);
		p = Reports.stat("/ecom_mobile/dbuffer").params;
		assertEquals(String.valueOf(shown), p.get("spos"));
		assertEquals("4000", p.get("bpos"));
		assertTrue(Long.parseLong(p.get("btm")) > 150);

		// Player position in ms just before leaving, used to bound epos.
		int end = player.getManager().player.getCurrentPosition();
		press(player, KeyEvent.KEYCODE_BACK);
		press(player, KeyEvent.KEYCODE_BACK);
		p = report("/ecom_mobile/playtm");
		assertEquals("1", p.get("pbre"));
		assertEquals("0", p.get("spos"));
		// epos must lie between end rounded down to a whole second and end plus 300 ms, e.g. end
		// 4620 allows 4000 to 4920.
		assertTrue(Integer.parseInt(p.get("epos")) >= end / 1000 * 1000 && Integer.parseInt(p.get("epos")) <= end + 300);
		assertEquals("1", p.get("pn"));
		assertTrue(Long.parseLong(p.get("tu")) >= 100);
		assertEquals("1", p.get("sn"));
		// The stall time in play time is the one the stuck report carried.
		assertEquals(stuck.get("stktm"), p.get("st"));
		assertTrue(Long.parseLong(p.get("vtm")) <= System.currentTimeMillis() - start);
		assertEquals("102", p.get("mid"));
		// The seek's buffering went to dbuffer, so fbuffer was still sent once.
		assertEquals(1, BackEnd.start().received(ReportRoutes.STATS_HOST, "/ecom_mobile/fbuffer").size());
	}

	@Test
	public void theBufferedPlayerLogIsUploadedWhenThePlayerLeaves() throws Exception {
		// Both static settings are restored in finally, so later tests in the same JVM see direct
		// logging with no player log.
		FunApplication.needPlayerLog = true;
		PlayerLogger.logMode = LogMode.BUFFERED_MODE;
		try {
			FunVideoPlayerActivity player = play();
			press(player, KeyEvent.KEYCODE_BACK);
			press(player, KeyEvent.KEYCODE_BACK);
			// The pause comes after the activity is finishing, and the upload is awaited only
			// after the pause.
			run(player::isFinishing);
			controller.pause();
			run(() -> !BackEnd.start().received(ReportRoutes.LOG_HOST, "/cocos/play").isEmpty());
		} finally {
			FunApplication.needPlayerLog = false;
			PlayerLogger.logMode = LogMode.DIRECT_MODE;
		}
		BackEnd.Request upload = Reports.await(ReportRoutes.LOG_HOST, "/cocos/play", 1).get(0);
		// Decoded as UTF-8 because the event lines hold Chinese text.
		String body = new String(upload.body, StandardCharsets.UTF_8);
		assertTrue(body.contains("filename=\"player_trace_"));
		assertTrue(body.contains("事件： setMediaData,url:http://127.0.0.1:8088/fsp/" + A + "\n"));
		assertTrue(body.contains("事件： 松开BACK键\n"));
		// Once the upload is done, no player_trace_ file is left in the log directory.
		run(() -> new File(LogFileUtil.getLogDir()).list((d, name) -> name.startsWith("player_trace_")).length == 0);
	}
}

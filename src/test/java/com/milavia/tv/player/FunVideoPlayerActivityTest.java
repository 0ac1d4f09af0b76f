/*
 * Drives the full-screen player activity end to end under Robolectric. setUp starts the stub back
 * end, registers every stub media hash as served, brings up the launcher game and starts the P2P
 * kernel. Tests either call the game's cocosStartToPlay bridge and open the activity the launcher
 * was asked to start, or they build the activity from a START_FUN_PLAYER intent that carries a
 * mediaID. open, playing and until advance the main looper in small steps while sleeping in real
 * time. Assertions then read the media player, the UI fragments, the shared PlayerState singleton,
 * the broadcast intents and the watch history DAO.
 */
package com.milavia.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cocos.funtv.FunApplication;
import com.obrilor.player.play.funshionplayer.ServedMedia;
import com.obrilor.video.mobile.p2p.Kernel;
import com.telvelio.dataManager.WebDataManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackEnd;
import stubserver.PlayerMedia;
import com.milavia.tv.R;
import unnamed.FunHistoryDao;
import unnamed.PlayerState;
import unnamed.RequestTags;

@RunWith(RobolectricTestRunner.class)
public class FunVideoPlayerActivityTest {
	/**
	 * The game activity; the player's intents are taken from the activities it was asked to start.
	 */
	private Activity launcher;
	/**
	 * Kept so tearDown can close whatever player a test left open; tests that close a player
	 * themselves reassign this field before building the next one.
	 */
	private ActivityController<FunVideoPlayerActivity> controller;

	@Before
	public void setUp() throws Exception {
		BackEnd.start();
		for (String hash : PlayerMedia.MEDIA.keySet()) {
			ServedMedia.add("http://127.0.0.1:8088/fsp/" + hash);
		}
		// Touch mode is off so that dispatched DPAD keys move focus as they do on a remote.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		launcher = Launcher.start();
		// the game takes the splash, as it does once its scene is up: no restart 30 s on
		AppActivity.hideWelcomeSplash();
		Kernel.start(launcher.getApplicationContext());
	}

	@After
	public void tearDown() {
		// Skips a player that is already finishing, for example after two back presses or the end
		// of the last episode.
		if (controller != null && !controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	/** The media as the player's API gives it; the game hands the same data on. */
	static JSONObject media(String id) throws Exception {
		// Fetches the subject JSON from the stub and returns its data object, the same shape the
		// game passes on.
		try (InputStream in = new URL("http://api.video.example/api/v2/subject/" + id).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	private static String fsp(JSONObject media, int episode, int clarity) throws Exception {
		// Reads torrents[episode].clarity_fsps[clarity].lang_fsps[0].fsp, so only the first
		// language of each clarity is used.
		return media.getJSONArray("torrents").getJSONObject(episode).getJSONArray("clarity_fsps").getJSONObject(clarity)
				.getJSONArray("lang_fsps").getJSONObject(0).getString("fsp");
	}

	/** Opens the player with its caller's intent and shows the player's surface when it comes. */
	private FunVideoPlayerActivity open(Intent intent) throws Exception {
		// setup() runs create, start, postCreate, resume and visible in that order.
		controller = Robolectric.buildActivity(FunVideoPlayerActivity.class, intent).setup();
		FunVideoPlayerActivity player = controller.get();
		// The surface view can be added after resume, so the helper waits for it before firing the
		// holder callbacks.
		until(() -> surface(player.getWindow().getDecorView()) != null);
		SurfaceHolder holder = shadowOf(surface(player.getWindow().getDecorView())).getFakeSurfaceHolder();
		// The callback list is copied first, so a callback that registers or removes callbacks
		// during surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface(player.getWindow().getDecorView())).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(holder);
		}
		return player;
	}

	/**
	 * Depth-first search over the view tree; returns the first SurfaceView found, or null if there
	 * is none.
	 */
	static SurfaceView surface(View v) {
		if (v instanceof SurfaceView) {
			return (SurfaceView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/** Waits till the given media plays with the loading screen gone. */
	private static void playing(FunVideoPlayerActivity player, String fsp) throws Exception {
		String hash = fsp.substring(6, fsp.indexOf('|'));
		until(() -> player.getManager() != null && player.getManager().player.isPlaying()
				&& !player.getUi().loadingLayout.isShown() && hash.equals(PlayerState.getInstance().pageUrl.substring(26)));
	}

	/** Runs the main looper, its clock at a third of real speed, until the condition holds (10 s at most). */
	private static void until(Kernel.Condition condition) throws Exception {
		// The 10 s limit is real time, and each pass sleeps 2 ms for 1 ms of looper time, so a
		// timeout comes after about 3 s of looper time or less.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.sleep(2);
		}
	}

	private static void press(Activity activity, int keyCode) {
		// Sends both halves of the key press; the 100 ms of looper time afterwards lets delayed
		// work posted by the key handlers run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void openFromTheGamePlaysTheGivenEpisodeFromItsPosition() throws Exception {
		JSONObject media = media("102");
		// Episode index 1 is passed as the one-based string "2", with a start time of 3; the
		// asserts below expect a position of at least 3000 ms and a playIndex of 1.
		WebDataManager.cocosStartToPlay(0, "obrilor", fsp(media, 1, 0), media.toString(), "2", "high_dvd", "国语", 3);
		// The bridge asks the launcher to start the player; the test takes that intent and opens
		// the activity itself.
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		playing(player, fsp(media, 1, 0));
		assertTrue(player.getManager().player.getCurrentPosition() >= 3000);
		assertEquals(1, PlayerState.getInstance().playIndex);
		assertEquals("长安夜雨 长安夜雨 第2集", player.getUi().titleView.getText().toString());
	}

	@Test
	public void openByMediaIdPlaysItsFirstEpisodeAndAnUnknownMediaShowsTheNoMediaDialog() throws Exception {
		String fsp = fsp(media("103"), 0, 0);
		// media() has already fetched subject 103, so clearing the log here makes the count below
		// cover only the player's own fetch.
		BackEnd.start().clearReceived();
		Intent intent = new Intent("android.intent.action.START_FUN_PLAYER").putExtra("mediaID", "103");
		FunVideoPlayerActivity player = open(intent);
		playing(player, fsp);
		// With no start time given, playback begins within the first second.
		assertEquals(0, player.getManager().player.getCurrentPosition() / 1000);
		assertEquals(1, BackEnd.start().received("api.video.example", "/api/v2/subject/103").size());
		controller.pause().stop().destroy();

		// The same intent, now carrying an id the test expects to be unknown; the player must show
		// the dialog instead of playing.
		controller = Robolectric.buildActivity(FunVideoPlayerActivity.class, intent.putExtra("mediaID", "999")).setup();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该影片暂时无法播放"));
	}


	/** Opens media 102 from the game at the given episode and clarity, from its start, and waits till it plays. */
	private FunVideoPlayerActivity play102(int episode, int clarity) throws Exception {
		JSONObject media = media("102");
		String fsp = fsp(media, episode, clarity);
		// The episode is passed one-based, and the clarity name is read from the same clarity_fsps
		// entry as the fsp; the start time is 0.
		WebDataManager.cocosStartToPlay(0, "obrilor", fsp, media.toString(), String.valueOf(episode + 1),
				media.getJSONArray("torrents").getJSONObject(episode).getJSONArray("clarity_fsps").getJSONObject(clarity).getString("clarity"), "国语", 0);
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		playing(player, fsp);
		return player;
	}

	@Test
	public void keysPauseResumeSeekAndShowTheControlPanel() throws Exception {
		FunVideoPlayerActivity player = play102(1, 0);
		ControlPanelFragment panel = player.getUi().controlPanel;
		// Center toggles pause: pausing shows the panel and resuming hides it.
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> !player.getManager().player.isPlaying());
		assertTrue(panel.isPanelShowing());
		press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		until(player.getManager().player::isPlaying);
		assertFalse(panel.isPanelShowing());

		// The first right press shows the panel; the position is read after it, so only the next
		// two presses count toward the 2000 ms advance.
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(panel.rootView.isShown());
		int before = player.getManager().player.getCurrentPosition();
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		until(() -> player.getManager().player.getCurrentPosition() >= before + 2000);
		// Episode index 1 lasts 6 s, so the bar's maximum is 6 and the total time reads 00:06.
		assertEquals(6, panel.progressBar.getMax());
		assertEquals("00:06", ((TextView) panel.rootView.findViewById(R.id.time_total)).getText().toString());
		// Back hides the panel without leaving the player, and playback goes on.
		press(player, KeyEvent.KEYCODE_BACK);
		assertFalse(panel.rootView.isShown());
		until(player.getManager().player::isPlaying);
	}

	@Test
	public void theMenuSwitchesEpisodeAndClarity() throws Exception {
		FunVideoPlayerActivity player = play102(0, 0);
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		MenuFragment menu = player.getUi().menuFragment;
		assertTrue(menu.isVisible());
		// Page 0 of the episode pager holds all three episodes of media 102.
		android.widget.GridView episodes = ((EpisodePagerAdapter) menu.viewPager.getAdapter()).getPageView(0);
		assertEquals(3, episodes.getCount());
		// Clicking position 2 picks the third episode, so playIndex becomes 2 and the episode-3
		// stream plays.
		episodes.performItemClick(null, 2, 2);
		JSONObject media = media("102");
		playing(player, fsp(media, 2, 0));
		assertEquals(2, PlayerState.getInstance().playIndex);
		assertEquals("长安夜雨 长安夜雨 第3集", player.getUi().titleView.getText().toString());

		// 1.5 s of looper time passes so there is a position to keep across the clarity switch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		int seconds = player.getManager().getCurrentPositionSec();
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		// Child 1 of the clarity row is the second clarity; the new stream must resume no earlier
		// than the saved second.
		menu.clarityLayout.getChildAt(1).performClick();
		playing(player, fsp(media, 2, 1));
		assertEquals("super_dvd", PlayerState.getInstance().clarity);
		assertTrue(player.getManager().getCurrentPositionSec() >= seconds);
	}

	@Test
	public void arrowKeysInTheMenuLeaveThePositionThatAClaritySwitchKeeps() throws Exception {
		JSONObject media = media("102");
		for (int clarity = 0; clarity < 2; clarity++) {
			String fsp = fsp(media, 1, clarity);
			// Both clarities of episode index 1 get a 1200000 ms duration, so a 30 s start and the
			// arrow presses stay well inside the media.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8088/fsp/" + fsp.substring(6, fsp.indexOf('|'))),
					new ShadowMediaPlayer.MediaInfo(1200000, 0));
		}
		WebDataManager.cocosStartToPlay(0, "obrilor", fsp(media, 1, 0), media.toString(), "2", "high_dvd", "国语", 30);
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		playing(player, fsp(media, 1, 0));
		// 2 s of looper time after a 30 s start should give at least 31 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int seconds = player.getManager().getCurrentPositionSec();
		assertTrue(seconds >= 31);
		press(player, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(player.getUi().menuFragment.isVisible());
		// Right and then left inside the menu must move focus between menu items without moving
		// the video position.
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(player, KeyEvent.KEYCODE_DPAD_LEFT);
		// a seek would run on the panel's own thread
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A position no lower than before shows that no backward seek happened.
		assertTrue(player.getManager().getCurrentPositionSec() >= seconds);
		player.getUi().menuFragment.clarityLayout.getChildAt(1).performClick();
		playing(player, fsp(media, 1, 1));
		assertTrue(player.getManager().getCurrentPositionSec() >= seconds);
	}

	@Test
	public void completionPlaysTheNextEpisodeAndTheLastOneLeaves() throws Exception {
		FunVideoPlayerActivity player = play102(1, 0);
		// Episode index 1 lasts 6 s, so 7 s of looper time ends it and completion moves on to
		// index 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		JSONObject media = media("102");
		playing(player, fsp(media, 2, 0));
		assertEquals(2, PlayerState.getInstance().playIndex);
		// Index 2 is the last of the three episodes, so its completion finishes the activity
		// instead of going on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		until(player::isFinishing);
	}

	@Test
	public void twoBackPressesSaveHistoryTellTheLauncherAndFinish() throws Exception {
		FunVideoPlayerActivity player = play102(1, 0);
		// 2.2 s of play gives a saved time of at least 2 whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		// The first back press leaves the player open; only the second one finishes it.
		press(player, KeyEvent.KEYCODE_BACK);
		assertFalse(player.isFinishing());
		press(player, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(player.isFinishing());
		// The launcher learns the result through a broadcast with the media request tag, carrying
		// the one-based episode and the seconds played.
		Intent told = told(RequestTags.mediaRequestTag).get(0);
		assertEquals("2", told.getStringExtra("media_play_index"));
		assertTrue(told.getIntExtra("media_play_time", -1) >= 2);
		// The history row may be written after finish, so the test waits until serial_index
		// reaches "2" before reading it.
		until(() -> new JSONObject(FunHistoryDao.getWatchProgressJson("102", "obrilor", 3, 3)).getString("serial_index").equals("2"));
		JSONObject history = new JSONObject(FunHistoryDao.getWatchProgressJson("102", "obrilor", 3, 3));
		// The broadcast and the history must agree on the seconds played.
		assertEquals(told.getIntExtra("media_play_time", -1), history.getInt("play_time_in_seconds"));
		assertEquals("high_dvd", history.getString("serial_clarity"));
		assertEquals("国语", history.getString("serial_language"));

		// Opening 102 again by id must resume at the saved episode and the saved second.
		FunVideoPlayerActivity again = open(new Intent("android.intent.action.START_FUN_PLAYER").putExtra("mediaID", "102"));
		playing(again, fsp(media("102"), 1, 0));
		assertEquals(history.getInt("play_time_in_seconds"), again.getManager().getCurrentPositionSec());
	}

	@Test
	public void aNetworkErrorOffersRetryAndRetryPlaysAgain() throws Exception {
		// A hash that is served but has no entry in the stub media table, so the first attempt to
		// play it ends in the network error dialog.
		String hash = "0123456789ABCDEF0123456789ABCDEF01234567";
		ServedMedia.add("http://127.0.0.1:8088/fsp/" + hash);
		JSONObject media = media("104");
		// Points the first episode of media 104 at this hash, so the player's own media data
		// agrees with the bridge call.
		media.getJSONArray("torrents").getJSONObject(0).getJSONArray("clarity_fsps").getJSONObject(0).getJSONArray("lang_fsps")
				.getJSONObject(0).put("fsp", "fsp://" + hash + "|mn=x.mp4|");
		WebDataManager.cocosStartToPlay(0, "obrilor", "fsp://" + hash + "|mn=x.mp4|", media.toString(), "1", "high_dvd", "国语", 0);
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View retry = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络连接失败"));
		// The hash is added to the stub table and registered again, so the retry finds media; the
		// finally block removes it again so other tests are unaffected.
		PlayerMedia.MEDIA.put(hash, 4000);
		try {
			ServedMedia.add("http://127.0.0.1:8088/fsp/" + hash);
			retry.performClick();
			playing(player, "fsp://" + hash + "|");
		} finally {
			PlayerMedia.MEDIA.remove(hash);
		}
	}

	@Test
	public void aMediaThePlayerCannotOpenOffersRetryInsteadOfLoadingForever() throws Exception {
		// This hash is neither served nor in the stub table; the player must stop loading and show
		// the network error dialog.
		String fsp = "fsp://FEDCBA9876543210FEDCBA9876543210FEDCBA98|mn=x.mp4|";
		JSONObject media = media("104");
		media.getJSONArray("torrents").getJSONObject(0).getJSONArray("clarity_fsps").getJSONObject(0).getJSONArray("lang_fsps")
				.getJSONObject(0).put("fsp", fsp);
		WebDataManager.cocosStartToPlay(0, "obrilor", fsp, media.toString(), "1", "high_dvd", "国语", 0);
		open(shadowOf(launcher).getNextStartedActivity());
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络连接失败"));
	}

	@Test
	public void theScreenIsKeptOnOnlyWhileThePlayerIsInFront() throws Exception {
		FunVideoPlayerActivity player = play102(1, 0);
		// The wake lock is held while resumed, released on pause and held again on resume.
		assertTrue(player.wakeLock.isHeld());
		controller.pause();
		assertFalse(player.wakeLock.isHeld());
		controller.resume();
		assertTrue(player.wakeLock.isHeld());
	}

	/**
	 * Two stream hashes shared by the short-video and live tests.
	 */
	private static final String A = "3A0E7C1F6B2D49A8851C0F2E7D4B6A9C1E3F5A70";
	private static final String B = "8C41D2E09B7F4A3651E8C0D2F4A6B8C0E2D4F6A8";

	private static JSONObject shortVideo(long id, String title, String fsp, String otherFsp) throws Exception {
		// Builds a short-video entry whose files list a high-dvd stream and a super-dvd stream;
		// the related video swaps the two, so A plays again after the related click.
		return new JSONObject().put("videoid", id).put("title", title).put("plots", title + "的故事").put("fsp", fsp).put("files", new org.json.JSONArray()
				.put(new JSONObject().put("fsp", fsp).put("clarity", "high-dvd"))
				.put(new JSONObject().put("fsp", otherFsp).put("clarity", "super-dvd")));
	}

	@Test
	public void aShortVideoSwitchesClarityAndPlaysARelatedOne() throws Exception {
		JSONObject data = shortVideo(501, "短片一", "fsp://" + A + "|", "fsp://" + B + "|")
				.put("relateVideo", new org.json.JSONArray().put(shortVideo(502, "短片二", "fsp://" + B + "|", "fsp://" + A + "|")));
		String json = new JSONObject().put("retCode", "200").put("data", data).toString();
		// The first argument is 2 for this short-video data, where the live test passes 1 and the
		// series tests pass 0.
		WebDataManager.cocosStartToPlay(2, "obrilor", "fsp://" + A + "|", json, "1", "high-dvd", "国语", 0);
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		playing(player, "fsp://" + A + "|");
		assertEquals("短片一", player.getUi().titleView.getText().toString());

		SVideoFragment svideo = player.getUi().svideoFragment;
		ViewGroup clarities = (ViewGroup) svideo.rootView.findViewById(R.id.svideo_fragment_clarity_root);
		// Child 1 of the clarity row is the second file, stream B.
		assertEquals("超清", ((TextView) clarities.getChildAt(1)).getText().toString());
		clarities.getChildAt(1).performClick();
		playing(player, "fsp://" + B + "|");

		// Up shows the short-video fragment with its related pager.
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(svideo.isVisible());
		android.widget.GridView related = (android.widget.GridView) svideo.relatePager.getChildAt(0);
		// Clicking position 1 of the first related page must start video 502, whose first file is
		// A and whose title replaces the first one.
		related.performItemClick(null, 1, 1);
		playing(player, "fsp://" + A + "|");
		assertEquals("短片二", player.getUi().titleView.getText().toString());
	}

	/** Opens a live media from the game whose session ends at the given server time (seconds; 0: no end). */
	private FunVideoPlayerActivity live(long end) throws Exception {
		// Live data with mtype "live" and the current session's end_time.
		String json = new JSONObject().put("data", new JSONObject().put("name", "新闻直播").put("mtype", "live")
				.put("curLiveSessionData", new JSONObject().put("end_time", end))).toString();
		// Server-time broadcasts are counted first, so the wait below sees the one this player
		// triggers.
		int times = told(RequestTags.serverTimeTag).size();
		WebDataManager.cocosStartToPlay(1, "obrilor", "fsp://" + A + "|", json, "1", "high_dvd", "国语", 0);
		FunVideoPlayerActivity player = open(shadowOf(launcher).getNextStartedActivity());
		playing(player, "fsp://" + A + "|");
		until(() -> told(RequestTags.serverTimeTag).size() > times);
		// 300 ms more of looper time lets the player act on the server time it received.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return player;
	}

	/** The broadcasts sent with the given action, in order; read from a copy, as worker threads add to the list. */
	private static List<Intent> told(String action) {
		List<Intent> told = new ArrayList<Intent>();
		// toArray copies the list before iterating, and null entries are skipped.
		for (Object i : shadowOf(FunApplication.getInstance()).getBroadcastIntents().toArray()) {
			if (i != null && action.equals(((Intent) i).getAction())) {
				told.add((Intent) i);
			}
		}
		return told;
	}

	@Test
	public void liveMediaLeavesAtTheSessionEndByServerTime() throws Exception {
		FunVideoPlayerActivity player = live(0);
		// Seeking is refused on live media, and a hint appears in the episode indicator instead.
		press(player, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("直播节目不支持快进快退", ((TextView) player.findViewById(R.id.episode_indicator)).getText().toString());
		assertFalse(player.isFinishing());
		controller.pause().stop().destroy();

		// a server time in fractional seconds is no decimal number; it is ignored
		player = live(System.currentTimeMillis() / 1000 + 3600);
		// The time with ".5" appended arrives while the session still has an hour left, and the
		// player must stay open.
		player.sendBroadcast(new Intent(RequestTags.serverTimeTag).putExtra("server_time", System.currentTimeMillis() / 1000 + ".5"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isFinishing());
		controller.pause().stop().destroy();

		// An end a minute in the past makes the player finish once the server time is answered.
		FunVideoPlayerActivity ended = live(System.currentTimeMillis() / 1000 - 60);
		// the server time is answered on a background thread
		until(ended::isFinishing);
		player = ended;
		// The manager is released once the activity leaves.
		assertTrue(player.getManager() == null);
	}

	@Test
	public void aTrialMediaStopsAt600SecondsWithTheVipDialog() throws Exception {
		String fsp = fsp(media("105"), 0, 0);
		// The media lasts 610 s, so the 600 s limit falls inside it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8088/fsp/" + fsp.substring(6, fsp.indexOf('|'))),
				new ShadowMediaPlayer.MediaInfo(610000, 0));
		FunVideoPlayerActivity player = open(new Intent("android.intent.action.START_FUN_PLAYER").putExtra("mediaID", "105"));
		playing(player, fsp);
		assertTrue(PlayerState.getInstance().isOther);
		press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		SeekBar bar = player.getUi().controlPanel.progressBar;
		// The seek bar is dragged to its end and released as a user would do it; the position must
		// then land between 600000 and 601000 ms.
		bar.setProgress(bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(() -> player.getManager() != null && player.getManager().player.getCurrentPosition() >= 600000);
		assertTrue(player.getManager().player.getCurrentPosition() < 601000);
		// 6 s more of looper time before the dialog is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View watch = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开应用观看");
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("试看已结束"));
		// The button opens the game activity with mediaID 105 in its mediaInfo bundle and finishes
		// the player.
		watch.performClick();
		Intent app = shadowOf(player).getNextStartedActivity();
		assertEquals("org.cocos2dx.javascript.AppActivity", app.getComponent().getClassName());
		assertEquals("105", app.getBundleExtra("mediaInfo").getString("mediaID"));
		assertTrue(player.isFinishing());
	}

	/**
	 * Depth-first search; returns the first TextView whose text equals the given string, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Joins the text of every TextView in tree order, each followed by '|', so contains() can look
	 * for a message anywhere in a dialog.
	 */
	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}

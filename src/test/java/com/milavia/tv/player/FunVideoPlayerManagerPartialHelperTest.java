/*
 * Tests the static helper that embeds a small video widget in the game's home scene. Before each
 * test the stub back end starts, the helper's singleton is cleared by reflection, and the launcher
 * and kernel start. Two stub hashes, EP1 and EP2, are then registered as served, and the scripts
 * recorded for the game are cleared. The helper is driven either by a JSON request or by
 * rect-and-url calls. The tests hand the widget its surface themselves, then watch the widget
 * view, the PlayStateCallback scripts sent to the game, the nativeExecuteVideoCallback codes and
 * the watch history.
 */
package com.milavia.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.GameScripts;
import com.obrilor.player.play.funshionplayer.ServedMedia;
import com.obrilor.video.mobile.p2p.Kernel;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxVideoView;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;

import tv.fun.launcher.download.NetworkReceiver;
import unnamed.FunHistoryDao;

import stubserver.BackEnd;
import stubserver.PlayerMedia;

@RunWith(RobolectricTestRunner.class)
public class FunVideoPlayerManagerPartialHelperTest {
	/**
	 * The first two hashes in the stub table's iteration order; json() uses them as torrents 1 and
	 * 2.
	 */
	static final String EP1;
	static final String EP2;

	static {
		Iterator<String> hashes = PlayerMedia.MEDIA.keySet().iterator();
		EP1 = hashes.next();
		EP2 = hashes.next();
	}

	private AppActivity home;

	@Before
	public void startHome() throws Exception {
		BackEnd.start();
		// Clearing sInstance makes each test build a fresh helper rather than reuse one left by an
		// earlier test.
		ReflectionHelpers.setStaticField(FunVideoPlayerManagerPartialHelper.class, "sInstance", null);
		home = Launcher.start();
		Kernel.start(home.getApplicationContext());
		ServedMedia.add("http://127.0.0.1:8088/fsp/" + EP1);
		ServedMedia.add("http://127.0.0.1:8088/fsp/" + EP2);
		// Empties the scripts recorded for the game, so the waits below only see calls made during
		// this test.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
	}

	/** The device decodes 1280x720 pictures. */
	private static void pictureSize() {
		// Each new player reports a 1280x720 picture; the test that skips this call relies on a
		// player with no picture.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 1280);
			ReflectionHelpers.setField(shadow, "videoHeight", 720);
		});
	}

	private static String json(String endingType, String startIndex, int duration) {
		// The rect is 640x480 at 100,50 with two torrents; the control block picks the starting
		// torrent, its start time and what happens after the last torrent ends.
		return "{dimension:{leftMargin:100,topMargin:50,width:640,height:480},torrents:["
				+ "{index:'1',clarity:'高清',fsp:'fsp://" + EP1 + "|sz=9216000|td=6|'},"
				+ "{index:'2',clarity:'高清',fsp:'fsp://" + EP2 + "|sz=9216000|td=4|'}],"
				+ "control:{startingTorrentIndex:'" + startIndex + "',startingTorrentDuration:" + duration
				+ ",endingType:'" + endingType + "',mediaId:'m1',origin:'fun',mtype:'tv',serialid:'s1'}}";
	}

	private static Cocos2dxVideoView find(View view) {
		if (view instanceof Cocos2dxVideoView) {
			return (Cocos2dxVideoView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Cocos2dxVideoView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Cocos2dxVideoView widget() {
		return find(home.getWindow().getDecorView());
	}

	/** Waits for the widget to appear in the home scene and gives it its surface, as the window does. */
	private Cocos2dxVideoView shownWidget() throws Exception {
		// The widget is added to the home scene later than startPlay returns, so the helper waits
		// for it.
		Kernel.waitFor(() -> widget() != null);
		Cocos2dxVideoView view = widget();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		// The callbacks are copied before surfaceCreated fires, as in the activity test.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
		return view;
	}

	private static JSONObject playState() {
		// Waits for the next PlayStateCallback script and parses its argument as JSON.
		return JSON.parseObject((String) GameScripts.arg(GameScripts.waitFor("VideoViewControllerStatic.PlayStateCallback(")));
	}

	/** The indexes that the game is told at the next end of a torrent. */
	private static String completion() {
		JSONObject state = playState();
		// Each call waits for the next callback, so states before onCompletion are skipped.
		while (!"onCompletion".equals(state.getString("state"))) {
			state = playState();
		}
		// For example "0 1" after the first torrent when a second one follows, and "1 -1" after
		// the last torrent.
		return state.get("lastIndex") + " " + state.get("nextIndex");
	}

	private static void history(String mediaId) throws Exception {
		// Seeds a history row at serial 1 with 0 s played, which the helper then updates.
		FunHistoryDao.upsertFromJson(new org.json.JSONObject("{media_id:'" + mediaId + "',origin:'fun',name_cn:'Show',"
				+ "display_type:'tv',serial_index:1,play_time_in_seconds:0,operation_time:1,max_watched:0,secondmax_watched:0,picurl:''}"));
	}

	private static String watched(String mediaId) {
		JSONObject history = JSON.parseObject(FunHistoryDao.getWatchProgressJson(mediaId, "fun", 0, 0));
		return history.get("serial_index") + " " + history.get("play_time_in_seconds");
	}

	@Test
	public void startPlayByJsonPlaysEachTorrentOnceInTheRectThenRemovesTheWidget() throws Exception {
		pictureSize();
		history("m1");
		// A request with only a left margin comes first; the full request after it must still play
		// normally.
		FunVideoPlayerManagerPartialHelper.startPlay("{dimension:{leftMargin:100}}");
		FunVideoPlayerManagerPartialHelper.startPlay(json("once", "1", 0));
		Cocos2dxVideoView view = shownWidget();
		Kernel.waitFor(view::isPlaying);
		assertEquals("onPrepared", playState().getString("state"));
		GameScripts.waitFor("nativeExecuteVideoCallback(" + view.mViewTag + ",0)");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// A 16:9 picture in a 640x480 rect: a width of 640 gives a height of 360, centred at a top
		// of 50 + (480 - 360) / 2 = 110.
		assertEquals("640x360 at 100,110", params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin);
		assertEquals(View.VISIBLE, view.getVisibility());

		// 6.5 s of looper time ends the first torrent; the game is told 0 and then 1, and torrent
		// "2" plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		assertEquals("0 1", completion());
		Kernel.waitFor(view::isPlaying);
		assertEquals("2", FunVideoPlayerManagerPartialHelper.getPlayingIndex());

		// 4.5 s ends the second torrent; with endingType once there is no next torrent (-1), and
		// the widget is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("1 -1", completion());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(widget());
		// History now holds serial 2 with play time -1.
		assertEquals("2 -1", watched("m1"));
	}

	@Test
	public void startPlayByRectAndUrlResumesAtItsPositionThenSeeksHidesMovesAndIsRemoved() throws Exception {
		pictureSize();
		// Full-screen rect with a start at 2000 ms.
		FunVideoPlayerManagerPartialHelper.startPlay(0, 0, 1280, 720, 2000, "fsp://" + EP1 + "|sz=9216000|td=6|", "高清");
		Cocos2dxVideoView view = shownWidget();
		Kernel.waitFor(view::isPlaying);
		assertEquals("onPrepared", playState().getString("state"));
		assertTrue(view.getCurrentPosition() >= 2000);

		FunVideoPlayerManagerPartialHelper.seekVideoTo(4500);
		FunVideoPlayerManagerPartialHelper.setVideoViewVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getCurrentPosition() >= 4500);
		assertEquals(View.INVISIBLE, view.getVisibility());
		FunVideoPlayerManagerPartialHelper.setVideoViewVisible(true);
		FunVideoPlayerManagerPartialHelper.setVideoViewPositionAndSize(20, 10, 320, 320);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// A 320x320 box with a 16:9 picture: a width of 320 gives a height of 180, and the top
		// stays at 10 on this path.
		assertEquals("320x180 at 20,10", params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin);

		FunVideoPlayerManagerPartialHelper.removeVideoWidget();
		// Removing the widget sends code 2 to the game; stopP2pPlay sends the same code.
		GameScripts.waitFor("nativeExecuteVideoCallback(" + view.mViewTag + ",2)");
		assertNull(widget());
		// A start after removal must create a fresh widget.
		FunVideoPlayerManagerPartialHelper.startPlay(0, 0, 1280, 720, 0, "fsp://" + EP2 + "|sz=9216000|td=4|", "高清");
		Cocos2dxVideoView again = shownWidget();
		Kernel.waitFor(again::isPlaying);
	}

	@Test
	public void stopP2pPlaySavesTheWatchedTimeAndStopsTheWidget() throws Exception {
		pictureSize();
		history("m1");
		// loopInfinite starting at torrent "2"; after 2.1 s of play, stopping saves serial 2 and 2
		// seconds.
		FunVideoPlayerManagerPartialHelper.startPlay(json("loopInfinite", "2", 0));
		Cocos2dxVideoView view = shownWidget();
		Kernel.waitFor(view::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		FunVideoPlayerManagerPartialHelper.stopP2pPlay();
		GameScripts.waitFor("nativeExecuteVideoCallback(" + view.mViewTag + ",2)");
		assertFalse(view.isPlaying());
		assertEquals("2 2", watched("m1"));
	}

	@Test
	public void stopWhileOfflineTellsTheGameAndRemovesTheWidget() throws Exception {
		pictureSize();
		FunVideoPlayerManagerPartialHelper.startPlay(json("once", "1", 0));
		Cocos2dxVideoView view = shownWidget();
		Kernel.waitFor(view::isPlaying);
		// Takes the connectivity manager held by NetworkReceiver and clears its active network;
		// the finally block puts the network back.
		ConnectivityManager cm = ReflectionHelpers.getStaticField(NetworkReceiver.class, "connectivityManager");
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			FunVideoPlayerManagerPartialHelper.stopP2pPlay();
			// Each playState call waits for the next callback, so this loop runs until the helper
			// reports onNetworkDisconnect.
			while (!"onNetworkDisconnect".equals(playState().getString("state"))) {
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(widget());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void mediaWithoutPictureRemovesTheWidgetAndEndsThePreview() throws Exception {
		// pictureSize is not called, so the player reports no picture; the helper ends with -1 -1
		// and removes the widget.
		FunVideoPlayerManagerPartialHelper.startPlay(json("once", "1", 0));
		Cocos2dxVideoView view = shownWidget();
		assertEquals("-1 -1", completion());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(widget());
		assertFalse(view.isPlaying());
	}

	@Test
	public void playErrorShowsTheEngineDialogWhoseButtonGoesOnToTheNextTorrent() throws Exception {
		pictureSize();
		// A hash that is served but not in the stub table, so playing it fails.
		String bad = "0123456789ABCDEF0123456789ABCDEF01234567";
		ServedMedia.add("http://127.0.0.1:8088/fsp/" + bad);
		FunVideoPlayerManagerPartialHelper.startPlay(json("loopInfinite", "1", 0).replace(EP1, bad));
		Cocos2dxVideoView view = shownWidget();
		Kernel.waitFor(view::isPlaying);
		// A short idle lets the failure appear as the engine's alert dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(view.isPlaying());
		// The positive button moves on: code 3 goes to the game, completion reports 0 then 1, and
		// the next torrent plays.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameScripts.waitFor("nativeExecuteVideoCallback(" + view.mViewTag + ",3)");
		assertEquals("0 1", completion());
		Kernel.waitFor(view::isPlaying);
	}

	@Test
	public void windowVideoIsSupportedButOnListedModelsAndIsOnTop() {
		assertTrue(FunVideoPlayerManagerPartialHelper.isDeviceSupportWindowVideo());
		// With the model set to this listed name, window video is reported as unsupported.
		ShadowBuild.setModel("MagicBox2");
		assertFalse(FunVideoPlayerManagerPartialHelper.isDeviceSupportWindowVideo());
		assertTrue(FunVideoPlayerManagerPartialHelper.isVideoViewOnZTop());
	}
}

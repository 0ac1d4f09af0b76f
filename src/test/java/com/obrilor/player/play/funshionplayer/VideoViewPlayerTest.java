/*
 * Plays media through the type 1 player, set up the way the player factory hands it out, and
 * records each callback as a short string so the order of events can be compared. The kernel's
 * play task supplies the URLs. ServedMedia registers what the back end serves at each URL with
 * Robolectric's MediaPlayer, so the duration comes from the served movie header and a failed fetch
 * turns into an I/O error.
 */
package com.obrilor.player.play.funshionplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.player.play.call.ObrilorPlayerFactory;
import com.obrilor.player.play.domain.PlayerData;
import com.obrilor.video.mobile.p2p.Kernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackEnd;
import stubserver.PlayerMedia;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayerTest {
	/**
	 * Callback names in arrival order; the assertions compare its toString, for example "[surface,
	 * prepared]".
	 */
	private final List<String> events = new ArrayList<String>();

	private final IplayerCallback callback = new IplayerCallback() {
		public void onPrepared(MediaPlayer mp) {
			events.add("prepared");
		}

		public void onCompletion(MediaPlayer mp) {
			events.add("completion");
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			events.add("error " + what + " " + extra);
			return true;
		}

		// Info events are neither recorded nor handled.
		public boolean onInfo(MediaPlayer mp, int what, Object extra) {
			return false;
		}

		public void onSeekToComplete(MediaPlayer mp) {
			events.add("seek");
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			events.add("surface");
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		public void adRemainTime(int time) {
		}
	};

	/** Makes the player as TaskController does and shows its surface in the activity. */
	private IPlayerInterface player(Activity activity) {
		// Destroys any earlier factory so that this one is built for type 1 and gives the
		// surface-based player that the cast below needs.
		ObrilorPlayerFactory.getInstance(activity, 1).destory();
		IPlayerInterface player = ObrilorPlayerFactory.getInstance(activity, 1).createFSPlayer(1);
		player.setDecodeType(1);
		player.setPlayerListener(callback);
		activity.setContentView(player.getView());
		// Robolectric creates no real surface, so each callback registered on the shadow's holder
		// is called by hand; iterating over a copy keeps the loop valid if a callback changes the
		// list.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.getView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
		return player;
	}

	private void play(IPlayerInterface player, String url) throws Exception {
		// Must run before setMediaData so the MediaPlayer finds media info for this URL when it
		// prepares.
		ServedMedia.add(url);
		PlayerData data = new PlayerData();
		data.setmPlayUrl(url);
		player.setMediaData(data);
	}

	@Test
	public void playsServedMediaThroughPauseSeekToCompletion() throws Exception {
		BackEnd.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Kernel.start(activity.getApplicationContext());
		String url = Kernel.playUrl(activity.getApplicationContext(), "fsp://" + PlayerMedia.MEDIA.keySet().iterator().next() + "|sz=9216000|td=6|");
		IPlayerInterface player = player(activity);
		play(player, url);
		Kernel.waitFor(player::isPlaying);
		assertEquals("[surface, prepared]", events.toString());
		// 6000 ms is the duration ServedMedia worked out from the duration and timescale fields of
		// the served movie header.
		assertEquals(6000, player.getDuration());

		player.pause();
		Kernel.waitFor(() -> !player.isPlaying());
		// A seek while paused must report "seek" and leave the player paused.
		player.seekTo(5000);
		Kernel.waitFor(() -> events.contains("seek"));
		assertFalse(player.isPlaying());
		player.start();
		Kernel.waitFor(player::isPlaying);
		// Playback resumes at 5000 ms of 6000, and 1500 ms of looper time reaches 6500 ms, past
		// the end, so completion must follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Kernel.waitFor(() -> events.contains("completion"));
		assertEquals("[surface, prepared, seek, completion]", events.toString());
		player.stopPlayback();
	}

	@Test
	public void unknownMediaReachesOnError() throws Exception {
		BackEnd.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Kernel.start(activity.getApplicationContext());
		// The test expects a non-200 answer for this hash, so ServedMedia schedules an error 1 ms
		// into playback.
		String url = Kernel.playUrl(activity.getApplicationContext(), "fsp://0123456789ABCDEF0123456789ABCDEF01234567|sz=10|td=1|");
		IPlayerInterface player = player(activity);
		play(player, url);
		Kernel.waitFor(player::isPlaying);
		// 10 ms of looper time passes the 1 ms error offset. The error carries what 1
		// (MEDIA_ERROR_UNKNOWN) and extra -1004 (MEDIA_ERROR_IO), and because onError returns true
		// no completion follows, which leaves three events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Kernel.waitFor(() -> events.size() == 3);
		assertEquals("[surface, prepared, error 1 -1004]", events.toString());
		assertFalse(player.isPlaying());
		player.stopPlayback();
	}
}

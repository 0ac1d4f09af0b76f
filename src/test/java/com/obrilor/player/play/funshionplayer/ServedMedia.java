package com.obrilor.player.play.funshionplayer;

import android.media.MediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Test help: Robolectric's MediaPlayer plays at a URL what the replacement back end serves there. A
 * 200 answer gives the duration in the media's movie header; any other answer an I/O error as
 * playback starts.
 */
public final class ServedMedia {
	private ServedMedia() {
	}

	public static void add(String url) throws Exception {
		MediaInfo info = new MediaInfo(1000, 0);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() == 200) {
			try (InputStream in = connection.getInputStream()) {
				byte[] mp4 = in.readAllBytes();
				int mvhd = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("mvhd");
				ByteBuffer header = ByteBuffer.wrap(mp4);
				info = new MediaInfo((int) (header.getInt(mvhd + 20) * 1000L / header.getInt(mvhd + 16)), 0);
			}
		} else {
			info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
	}
}

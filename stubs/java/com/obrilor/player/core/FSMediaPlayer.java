/*
 * Stand-in for the soft-decoding player (com.obrilor.player.core.FSMediaPlayer, an ffmpeg-based
 * MediaPlayer whose native decoder is not to be had): it plays through the system MediaPlayer it
 * extends.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.media.MediaPlayer;

public class FSMediaPlayer extends MediaPlayer {
	public FSMediaPlayer(Context context) {
		super();
	}
}

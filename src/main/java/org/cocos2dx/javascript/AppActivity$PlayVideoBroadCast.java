/*
 * Receives broadcasts for the owning activity while P2P playback is active. A play request with a
 * non-blank URL hands that URL to the video player helper. A server-time broadcast has its extra
 * read, but nothing else is driven by it.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.tv.player.FunVideoPlayerManagerPartialHelper;

import unnamed.DiskBasedCache;
import unnamed.RequestTags;

class AppActivity$PlayVideoBroadCast extends BroadcastReceiver {
	private static final String TAG = "PlayVideoBroadCast";
	public static final String PLAY_P2P = "com.obrilor.video.mobile.PLAY_P2P";
	final AppActivity activity;

	AppActivity$PlayVideoBroadCast(AppActivity appActivity) {
		activity = appActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null arguments are ignored instead of being dereferenced.
		if ((context == null) || (intent == null)) {
			return;
		}
		String action = intent.getAction();
		new StringBuilder("onReceive() action=").append(action);
		if (PLAY_P2P.equals(action)) {
			String playUrl = intent.getStringExtra("playUrl");
			// A missing or blank playUrl extra starts no playback.
			if (!DiskBasedCache.isBlank(playUrl)) {
				FunVideoPlayerManagerPartialHelper
						.showVideoViewAndPlay(playUrl);
			}
		} else if (RequestTags.serverTimeTag.equals(action)) {
			String serverTime = intent.getStringExtra("server_time");
			new StringBuilder("onReceive() serverTime=").append(serverTime);
		}

	}
}

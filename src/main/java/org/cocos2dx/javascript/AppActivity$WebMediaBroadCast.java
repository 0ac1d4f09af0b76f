/*
 * Copies media details from a broadcast into the owning activity's fields so the engine surface
 * can act on them the next time it is created.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppActivity$WebMediaBroadCast extends BroadcastReceiver {
	final AppActivity activity;

	AppActivity$WebMediaBroadCast(AppActivity appActivity) {
		activity = appActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)) {
			return;
		}

		// Every field except mIndex is only filled while it still holds its default (null, 0,
		// false or -1), so the first broadcast wins until the surface-created code resets the
		// field. mIndex is overwritten every time.
		if (activity.mMediaUrl == null) {
			activity.mMediaUrl = intent
					.getStringExtra("related_media_link_url");
		}
		if (activity.mPlayTime == 0) {
			activity.mPlayTime = intent.getIntExtra("media_play_time", 0);// 媒资进行播放的时间
		}
		activity.mIndex = intent.getStringExtra("media_play_index");// 媒资进行播放的集数
		if (activity.mMediaId == null) {
			activity.mMediaId = intent.getStringExtra("media_play_id");
		}
		if (!activity.mIsLiveMedia) {
			activity.mIsLiveMedia = intent.getBooleanExtra("is_live_media", false);
		}
		if (activity.mType == -1) {
			activity.mType = intent.getIntExtra("media_play_type", -1);
		}
		if (activity.mVipType == 0) {
			activity.mVipType = intent.getIntExtra("media_vip_type", 0);
		}
	}
}

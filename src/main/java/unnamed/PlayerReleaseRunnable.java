/*
 * Tears down playback and reports where the user stopped. When both the manager and the UI exist,
 * it cancels pending UI messages and reports progress according to the media kind. It then saves
 * history and releases the wake lock, handler, UI and manager. Finally it cancels Volley requests
 * and either shows the VIP dialog or finishes the activity.
 */
package unnamed;

import android.content.Intent;

import com.milavia.tv.player.FunVideoPlayerActivity;
import com.telvelio.dataManager.SvideoInfo.SvideoData;

public final class PlayerReleaseRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	
	public PlayerReleaseRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Nothing happens when the manager or the UI is already null, so a second run after the
		// clears below does no work.
		if(FunVideoPlayerActivity.getManagerOf(activity) != null && FunVideoPlayerActivity.getUiOf(activity) != null) {
			Intent intent;
			FunVideoPlayerActivity.getTagOf(activity);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(3);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(13);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(2);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(7);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(15);
			FunVideoPlayerActivity.getUiHandlerOf(activity).removeMessages(17);
			// The ready flag starts false here. Within this method, only the non-self-started
			// isOther branch can set it true, and that flag decides the ending at the bottom.
			FunVideoPlayerActivity.setUiReady(activity, false);
			// For a self-started player, the first true flag among isLive, isMedia, isSvideo and
			// isOther picks the report; a live item sends only its type and is_live_media.
			if(FunVideoPlayerActivity.isStartBySelfOf(activity)) {
				if(FunVideoPlayerActivity.getInfoOf(activity).isLive) {
					intent = new Intent();
					intent.putExtra("media_play_type", FunVideoPlayerActivity.getInfoOf(activity).mediaType);
					intent.putExtra("is_live_media", true);
					intent.setAction(RequestTags.mediaRequestTag);
					activity.sendBroadcast(intent);
				} else if(FunVideoPlayerActivity.getInfoOf(activity).isMedia) {
					intent = new Intent();
					intent.putExtra("media_play_type", FunVideoPlayerActivity.getInfoOf(activity).mediaType);
					FunVideoPlayerActivity.getManagerOf(activity);
					intent.putExtra("media_play_index", PlayerController.getTorrentIndex(FunVideoPlayerActivity.getInfoOf(activity), FunVideoPlayerActivity.getUiOf(activity).getMenuIndex()));
					// When episodeIndex equals 5 the play time is sent as -1; otherwise it is the
					// manager's current position in seconds.
					intent.putExtra("media_play_time", FunVideoPlayerActivity.getInfoOf(activity).episodeIndex == 5 ? -1 : FunVideoPlayerActivity.getManagerOf(activity).getCurrentPositionSec());
					intent.setAction(RequestTags.mediaRequestTag);
					activity.sendBroadcast(intent);
				} else if(FunVideoPlayerActivity.getInfoOf(activity).isSvideo) {
					SvideoData svideoData = PlayerState.getInstance().svideoData;
					// 将索引置为当前索引
					svideoData.setCurrentIndex(svideoData.getIndex());
				} else if(FunVideoPlayerActivity.getInfoOf(activity).isOther) {
					int currentPositionSec = FunVideoPlayerActivity.getManagerOf(activity).getCurrentPositionSec();
					intent = new Intent();
					intent.putExtra("media_play_type", FunVideoPlayerActivity.getInfoOf(activity).mediaType);
					intent.putExtra("media_vip_type", FunVideoPlayerActivity.getInfoOf(activity).vipType);
					// Below 600 seconds the id is null and the real position is sent. From 600
					// seconds on, the media id is sent and the time is pinned to 585; for example,
					// 720 sends the id with 585.
					intent.putExtra("media_play_id", currentPositionSec < 600 ? null : FunVideoPlayerActivity.getInfoOf(activity).mediaId);
					FunVideoPlayerActivity.getManagerOf(activity);
					intent.putExtra("media_play_index", PlayerController.getTorrentIndex(FunVideoPlayerActivity.getInfoOf(activity), FunVideoPlayerActivity.getUiOf(activity).getMenuIndex()));
					intent.putExtra("media_play_time", currentPositionSec < 600 ? FunVideoPlayerActivity.getManagerOf(activity).getCurrentPositionSec() : 585);
					intent.setAction(RequestTags.mediaRequestTag);
					activity.sendBroadcast(intent);
				}
			} else if(FunVideoPlayerActivity.getInfoOf(activity).isOther) {
				int currentPositionSec = FunVideoPlayerActivity.getManagerOf(activity).getCurrentPositionSec();
				// Outside self-start, an isOther item played for 600 seconds or more marks the UI
				// ready, which leads to the VIP dialog instead of finish.
				FunVideoPlayerActivity.setUiReady(activity, currentPositionSec < 600 ? false : true);
			}
			// Must come before the manager is released and nulled below, as must every position
			// read above.
			FunVideoPlayerActivity.getManagerOf(activity).saveHistory(FunVideoPlayerActivity.getInfoOf(activity), 2);
			if (activity.wakeLock != null) {
				// The held check matters because releasing a wake lock that is not held throws.
				if (activity.wakeLock.isHeld()) {
					activity.wakeLock.release();
				}
			}
			FunVideoPlayerActivity.clearWakeLock(activity, null);
			if (FunVideoPlayerActivity.getUiHandlerOf(activity) != null) {
				FunVideoPlayerActivity.getUiHandlerOf(activity).removeCallbacksAndMessages(null);
				FunVideoPlayerActivity.clearUiHandler(activity, null);
			}
			if (FunVideoPlayerActivity.getUiOf(activity) != null) {
				FunVideoPlayerActivity.getUiOf(activity).release();
				FunVideoPlayerActivity.clearUi(activity, null);
			}
			if (FunVideoPlayerActivity.getManagerOf(activity) != null) {
				FunVideoPlayerActivity.getManagerOf(activity).release();
				FunVideoPlayerActivity.clearManager(activity, null);
			}
			FunVideoPlayerActivity.cancelVolleyRequests();
			if (FunVideoPlayerActivity.isUiReadyOf(activity)) {
				activity.showVipDialog();
			} else {
				activity.finish();
			}
		}
	}

}

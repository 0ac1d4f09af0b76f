/*
 * Restarts playback. It reinitialises the player and refreshes the activity's media info from its
 * current source index, clarity and play position. It then starts a MediaInfoParseTask on
 * PlayerState.currentUrl.
 */
package unnamed;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class PlayerRestartRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	
	public PlayerRestartRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		FunVideoPlayerActivity.getManagerOf(activity).initPlayer();
		FunVideoPlayerActivity.getInfoOf(activity).sourceId = FunVideoPlayerActivity.getCurrentIndexOf(activity);
		FunVideoPlayerActivity.getTagOf(activity);
		new StringBuilder("ind:").append(FunVideoPlayerActivity.getInfoOf(activity).sourceId);
		FunVideoPlayerActivity.getInfoOf(activity).clarity = FunVideoPlayerActivity.getCurrentClarityOf(activity);
		// Language and origin are set to fixed values, and videoParam is cleared so the previous
		// value is not in the info handed to the parse task.
		FunVideoPlayerActivity.getInfoOf(activity).language = "chi";    
		FunVideoPlayerActivity.getInfoOf(activity).playPosition = FunVideoPlayerActivity.getPlayPositionOf(activity);
		FunVideoPlayerActivity.getInfoOf(activity).videoParam = null;
		FunVideoPlayerActivity.getInfoOf(activity).origin = "obrilor";    
		
		// The url is read from shared static state, so it must be set before this runs.
		String url = PlayerState.currentUrl;
		new MediaInfoParseTask(FunVideoPlayerActivity.getInstance(), FunVideoPlayerActivity.getVipTypeOf(activity), FunVideoPlayerActivity.getInfoOf(activity)).execute(url);
	}

}

/*
 * When run, marks caching as finished in the player UI. It hides the buffering icon, fills the
 * cache bar to 100 if that bar is visible, then asks the UI handler to replace message 2. The UI
 * steps are skipped when the UI is null, and the handler step when the handler is null.
 */
package unnamed;

import com.milavia.tv.player.CacheInfoRelativeLayout;
import com.milavia.tv.player.FunVideoPlayerActivity;

public final class CacheProgressRunnable implements Runnable{
	
	private FunVideoPlayerActivity activity;
	
	public CacheProgressRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (FunVideoPlayerActivity.getUiOf(activity) != null) {
			FunVideoPlayerActivity.getUiOf(activity).hideBufferingIcon();
			CacheInfoRelativeLayout cacheInfoView = FunVideoPlayerActivity.getUiOf(activity).cacheInfoView;
			if (cacheInfoView.isShown()) {
				cacheInfoView.setCacheBar(100);
			}
		}
		if (FunVideoPlayerActivity.getUiHandlerOf(activity) != null) {
			FunVideoPlayerActivity.getUiHandlerOf(activity).replaceMessage(2);
		}
	}

}

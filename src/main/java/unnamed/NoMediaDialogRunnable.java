/*
 * Runnable that, when posted and run, tells the held player activity to show its no-media dialog.
 */
package unnamed;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class NoMediaDialogRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	
	public NoMediaDialogRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showNoMediaDialog();
	}

}

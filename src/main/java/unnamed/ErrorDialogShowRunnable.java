/*
 * Posted as a Runnable, it makes the held player activity show its error dialog.
 */
package unnamed;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class ErrorDialogShowRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	
	public ErrorDialogShowRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showErrorDialog();
	}

}

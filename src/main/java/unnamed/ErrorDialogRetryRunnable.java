/*
 * Runnable that, when run, asks the held player activity to show its error dialog.
 */
package unnamed;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class ErrorDialogRetryRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	
	public ErrorDialogRetryRunnable(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showErrorDialog();
	}

}

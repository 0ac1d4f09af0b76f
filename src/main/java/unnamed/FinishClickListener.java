/*
 * Closes the player activity by calling finish on any click, bypassing the onBackPress path used
 * by the back listeners.
 */
package unnamed;

import android.view.View;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class FinishClickListener implements View.OnClickListener {

	private FunVideoPlayerActivity activity;
	
	public FinishClickListener(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
		
	}

}

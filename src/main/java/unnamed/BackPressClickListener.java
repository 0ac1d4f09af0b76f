/*
 * Routes a click to the held player activity's onBackPress, so the view acts as a back control.
 */
package unnamed;

import android.view.View;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class BackPressClickListener implements View.OnClickListener {

	private FunVideoPlayerActivity activity;
	
	public BackPressClickListener(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPress();
	}

}

/*
 * Click handler that forwards any click on its view to the player activity's onBackPress, ignoring
 * which view fired.
 */
package unnamed;

import android.view.View;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class BackClickListener implements View.OnClickListener {

	private FunVideoPlayerActivity activity;
	
	public BackClickListener(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPress();
		
	}

}

/*
 * When its animation ends, detaches the animation and sets the view to GONE so it takes no layout
 * space; start and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * 隐藏视图的动画监听器 <br/>
 */
public final class HideViewAnimationListener implements Animation.AnimationListener {
	private View view;

	public HideViewAnimationListener(View v) {
		this.view = v;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

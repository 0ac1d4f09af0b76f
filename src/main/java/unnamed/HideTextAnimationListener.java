/*
 * When its animation ends, detaches the animation, hides the text view so it takes no layout
 * space, and empties its text; start and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 隐藏文本视图的动画监听器 <br/>
 */
public final class HideTextAnimationListener implements Animation.AnimationListener {
	private TextView view;

	public HideTextAnimationListener(TextView v) {
		this.view = v;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The finished animation is detached before the view is hidden.
		view.clearAnimation();
		view.setVisibility(View.GONE);
		view.setText("");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

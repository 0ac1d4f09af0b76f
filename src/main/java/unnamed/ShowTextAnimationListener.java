/*
 * When its animation ends, detaches the animation and makes the text view visible, leaving its
 * text as it is; start and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 显示文本视图的动画监听器 <br/>
 */
public final class ShowTextAnimationListener implements Animation.AnimationListener {
	private TextView view;

	public ShowTextAnimationListener(TextView v) {
		this.view = v;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The finished animation is detached before the view is shown, so its final transform is
		// no longer applied.
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

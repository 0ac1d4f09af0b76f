/*
 * Shows text as a custom dark toast over the player. Each run builds a fresh layout holding one
 * centred TextView. It installs that layout in the activity's single Toast, creating the Toast on
 * first use, and shows it with the given duration.
 */
package unnamed;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.tv.R;
import com.milavia.tv.player.FunVideoPlayerActivity;

public final class ToastRunnable implements Runnable {

	private FunVideoPlayerActivity activity;
	private String text;
	private int duration;

	public ToastRunnable(FunVideoPlayerActivity activity, String text, int duration) {
		this.activity = activity;
		this.text = text;
		this.duration = duration;
	}

	@Override
	public void run() {
		FunVideoPlayerActivity.getTagOf(activity);
		LinearLayout layout = new LinearLayout(FunVideoPlayerActivity.getInstance());
		layout.setBackgroundColor(Color.parseColor("#1a1a1a"));
		layout.setAlpha(0.8f);
		layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(FunVideoPlayerActivity.getInstance());
		// The row height comes from a fixed dimension resource, while the width wraps the text.
		int height = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_height_90px);
		LayoutParams paras = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		textView.setTextColor(Color.parseColor("#f1f1f1"));
		// COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; an sp unit
		// would scale the size a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_textsize_36px));
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.dimen_40px);
		textView.setPadding(padding, 0, padding, 0);
		layout.addView(textView, paras);
		// The Toast is kept on the activity and reused, so later runs replace the duration and
		// view of the same instance rather than creating new toasts.
		if (FunVideoPlayerActivity.getToastOf(activity) == null) {
			FunVideoPlayerActivity.setToast(activity, new Toast(FunVideoPlayerActivity.getInstance()));
		}
		FunVideoPlayerActivity.getToastOf(activity).setDuration(duration);
		FunVideoPlayerActivity.getToastOf(activity).setView(layout);
		FunVideoPlayerActivity.getToastOf(activity).show();
	}

}

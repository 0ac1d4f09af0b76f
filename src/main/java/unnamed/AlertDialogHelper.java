/*
 * Builds a full-screen overlay in code and shows it inside one AlertDialog. The constructor
 * creates the dialog. showDialog lays a screen-sized shadow layer over the screen with a
 * full-width strip centred in it. The strip holds an optional message, an optional spinner and one
 * button for each map key, in that order. The helper then either shows the dialog or swaps in the
 * new layout if it is already showing. After dismissDialog clears the dialog, later showDialog
 * calls return at their first check, so the helper cannot show anything again.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.tv.R;

import java.util.List;
import java.util.Map;

/**
 * Helper class for Alert Dialog.
 * 
 */
public final class AlertDialogHelper {
	/**
	 * The dialog instance of android.app.AlertDialog
	 */
	private AlertDialog dialog;
	private Context context;

	/**
	 * The field is null on a new instance, so the builder always runs here. The dialog it makes
	 * cannot be cancelled by the back key, so only dismissDialog closes it.
	 */
	public AlertDialogHelper(Context context, boolean cancelable) {
		this.context = context;

		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).setCancelable(false)
					.create();
		}
	}

	/**
	 * Shows the dialog with an optional message, progress bar and buttons.
	 */
	public final void showDialog(String strInfo,
			List<String> buttonsTextList,
			Map<String, View.OnClickListener> buttons,
			String strFocusButton, boolean isProgressBarDownDisplay) {
		// Reached after dismissDialog, which sets the field to null.
		if (dialog == null) {
			return;
		}

		// 对话框大小取屏幕宽高
		int dialogWidth = DiskBasedCache.getScreenWidth(context);
		// The same width and height size both the shadow layer and the dialog content, so the
		// overlay covers the whole screen.
		int dialogHeight = DiskBasedCache.getScreenHeight(context);

		// 背景条上下边距
		int bkMarginUpDown = context.getResources().getDimensionPixelSize(
				R.dimen.dialog_margin_vertical_60px);

		// A fresh params object is made for every child before addView, because each view keeps
		// the params it was added with.
		LinearLayout.LayoutParams layoutParams = null;
		
		// 阴影部分，是遮掩层
		layoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		LinearLayout areaShadow = new LinearLayout(context);
		areaShadow.removeAllViews();
		// 背景阴影部分
		areaShadow.setBackgroundColor(context.getResources().getColor(
				R.color.dialog_shadow_color));
		// 水平布局
		areaShadow.setOrientation(LinearLayout.HORIZONTAL);

		// 背景条部分
		layoutParams = new LinearLayout.LayoutParams(dialogWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout areaBkStrip = new LinearLayout(context);
		areaBkStrip.setOrientation(LinearLayout.VERTICAL);
		// 垂直居中
		layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
		// 背景条颜色
		areaBkStrip.setBackgroundColor(context.getResources().getColor(
				R.color.dialog_area_color));
		// 背景条上下留出边距
		areaBkStrip.setPadding(0, bkMarginUpDown, 0, bkMarginUpDown);
		// The strip fills the width and sits vertically centred in the horizontal shadow layer,
		// because of the gravity on its params.
		areaShadow.addView(areaBkStrip, layoutParams);

		// 文字部分
		if (!TextUtils.isEmpty(strInfo)) {
			// 文字到按钮的间距
			int textMarginText = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_title_margin_text_50px);
			// Matching the parent width lets the centred gravity place the text in the middle of
			// the strip.
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 水平居中
			layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;

			// 字体大小
			int textSize = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_info_textsize_42px);
			// 文字信息
			TextView textTitle = new TextView(context);
			// 居中显示
			textTitle.setGravity(Gravity.CENTER);
			// 字体大小
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textTitle.setText(strInfo);
			areaBkStrip.addView(textTitle, layoutParams);
		}

		// The spinner sits below the message, with twice the interval above it and one interval
		// below it. For example, if the dimension resolves to 20 px, it gets 40 px above and 20 px
		// below.
		if (isProgressBarDownDisplay) {
			// 文字到进度条的间距
			int interval = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_text_line_space_20px);
			// Android Default ProgressBar
			ProgressBar progressbar = new ProgressBar(context);
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 水平居中
			layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
			layoutParams.bottomMargin = interval;
			// 文字与进度条的间隔
			layoutParams.topMargin = interval * 2;

			areaBkStrip.addView(progressbar, layoutParams);
		}

		// 按钮列表为NULL，或者按钮数为０，那么按钮不显示
		if ((buttons != null) && (buttons.size() > 0)) {
			// Buttons follow the map's key iteration order, so a LinkedHashMap keeps them in
			// insertion order.
			String[] strButton = buttons.keySet().toArray(new String[0]);

			// 按钮宽度
			int buttonWidth = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_btn_width_680px);
			// 按钮高度
			int buttonHeight = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_btn_height_90px);
			// 按钮文字大小
			int buttonTextSize = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_btn_textsize_36px);
			// 有文字时，第一个按钮到文字的间距
			int buttonTopMarginNoText = context.getResources()
					.getDimensionPixelSize(
							R.dimen.dialog_title_margin_text_50px);

			// Each non-empty key becomes a focusable text button and empty keys are skipped. The
			// index still counts skipped keys, so the extra top margin applies only when the key
			// at index 0 is non-empty.
			for (int i = 0; i < strButton.length; i++) {
				layoutParams = new LinearLayout.LayoutParams(buttonWidth,
						buttonHeight);
				// 水平居中
				layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
				
				String buttonText = strButton[i];
				// A key mapped to null gives a button with no click action of its own.
				View.OnClickListener listener = buttons.get(buttonText);
				
				if (!TextUtils.isEmpty(buttonText)) {
					TextView buttonTextView = new TextView(context);
					buttonTextView.setText(buttonText);
					// 居中显示
					buttonTextView.setGravity(Gravity.CENTER);
					// 字体大小
					buttonTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							buttonTextSize);
					// 背景选择器
					buttonTextView
							.setBackgroundResource(R.drawable.upgrade_dialog_btn_selector);
					buttonTextView.setFocusable(true);

					if (!TextUtils.isEmpty(strFocusButton)
							&& buttonText.equals(strFocusButton)) {
						buttonTextView.requestFocus();
					}
					
					buttonTextView.setOnClickListener(listener);

					// Only the first button is pushed down, and only when a message is shown above
					// it.
					if ((i == 0) && (!TextUtils.isEmpty(strInfo))) {
						layoutParams.topMargin = buttonTopMarginNoText;
					}

					areaBkStrip.addView(buttonTextView, layoutParams);
				}
			}
		}

		// 显示对话框
		if (context == null || ((Activity) context).isFinishing() == true) {
			// The context is cast to Activity here, and the dialog is not shown once that activity
			// is finishing.
			return;
		}
		// On the first show the layout is added after show(). While the dialog is already showing,
		// setContentView replaces the old layout, so repeated calls swap the layout rather than
		// stack it.
		if (dialog == null ? true : !dialog.isShowing()) {
			// 显示对话框
			dialog.show();
			// 设置内容，和窗口大小
			dialog.addContentView(areaShadow, new LinearLayout.LayoutParams(
					dialogWidth, dialogHeight));
		}
		else {
			dialog.setContentView(areaShadow, new LinearLayout.LayoutParams(
					dialogWidth, dialogHeight));
		}
	}

	/**
	 * delete dialog.
	 */
	public final void dismissDialog() {
		// Clearing the field makes a second call a no-op and stops later showDialog calls.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

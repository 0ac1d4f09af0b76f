/*
 * Builds a full-screen AlertDialog from an inflated layout with a title, optional bullet lines, a
 * column of buttons, and a progress area that replaces the buttons during a download. init must
 * run before show, because show puts the inflated view into the dialog. Callers switch between the
 * button and progress states with showProgress and hideProgress and push percentages with
 * updateProgress. Every method works on the views found in the constructor, so each instance holds
 * one layout.
 */
package com.milavia.tv.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.tv.R;

import java.util.ArrayList;

public class UpgradeDialog {
    public static final String TAG = "UpgradeDialog";
    private Context mContext;
    private View mContextView;
    private AlertDialog mDialog;
    private TextView mTitle;
    private LinearLayout mDetail;
    private LinearLayout mBtnsBar;
    private LinearLayout mBtns;
    private LinearLayout mProgress;
    private TextView mProgressRatio;
    private ProgressBar mProgressBar;
    private boolean mCancelable;

    public UpgradeDialog(Context context)  {
        this(context, true);
    }

    /**
     * All views are looked up once here. The layout is not yet attached to the dialog at this
     * point.
     */
    public UpgradeDialog(Context context, boolean cancelable) {
        mContext = context ;
        mCancelable = cancelable;
        mContextView = LayoutInflater.from(mContext).inflate(R.layout.upgrade_dialog, null);
        mTitle = (TextView)mContextView.findViewById(R.id.upgrade_dialog_title);
        mDetail = (LinearLayout)mContextView.findViewById(R.id.upgrade_dialog_detail);
        mBtnsBar = (LinearLayout)mContextView.findViewById(R.id.upgrade_dialog_btns_bar);
        mBtns = (LinearLayout)mContextView.findViewById(R.id.upgrade_dialog_btns);
        mProgress = (LinearLayout)mContextView.findViewById(R.id.upgrade_dialog_progress);
        mProgressRatio = (TextView)mContextView.findViewById(R.id.upgrade_dialog_progress_ratio);
        mProgressBar = (ProgressBar) mContextView.findViewById(R.id.upgrade_dialog_progress_bar);

        mDialog = new AlertDialog.Builder(mContext,
                        R.style.Upgrade_Dialog_Fullscreen).create();
        // When the dialog is not cancelable, back presses cannot close it, and setOnCancelListener
        // ignores its argument.
        mDialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        if (mCancelable) {
            mDialog.setOnCancelListener(cancelListener);
        }
    }

    public void init(String title, ArrayList<String> details, ArrayList<String> btns,
                     ArrayList<View.OnClickListener> onClickListeners) {
        // A null or empty title shows as empty text.
        String titleText = "";
        if (!TextUtils.isEmpty(title)) {
            titleText = title;
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(
                R.dimen.upgrade_dialog_title_font_size));
        mTitle.setText(titleText);

        // Null or empty entries are skipped, and each other entry gets a bullet prefix. A second
        // call to init appends to the rows that are already there.
        if (details != null && details.size() > 0) {
            for (String detail : details) {
                if (!TextUtils.isEmpty(detail)) {
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(
                            R.dimen.upgrade_dialog_detail_font_size));
                    tv.setText("• " + detail);
                    mDetail.addView(tv);
                }
            }
        }

        // Buttons are added only when both lists are non-empty and the same size, with listener i
        // bound to label i. Otherwise no buttons are added and the bar keeps its height.
        if (btns != null && btns.size() > 0 && onClickListeners != null && onClickListeners.size() > 0
                && btns.size() == onClickListeners.size()) {
            int width = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.upgrade_dialog_btn_width);
            int height = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.upgrade_dialog_btn_height);
            int textSize = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.upgrade_dialog_btn_font_size);
            int btnSize = onClickListeners.size();
            for (int i = 0; i < btnSize; i++) {
                TextView btn = new TextView(mContext);
                btn.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                btn.setFocusable(true);
                btn.setText(btns.get(i));
                btn.setGravity(Gravity.CENTER);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btn.setBackgroundResource(R.drawable.upgrade_dialog_btn_selector);
                btn.setOnClickListener(onClickListeners.get(i));
                mBtns.addView(btn);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mBtnsBar.getLayoutParams();
            // The bar is one button height per button, and a single button gets 30 extra px; with
            // a 60 px button, one gives 90 and two give 120.
            if (btnSize == 1) {
                params.height = height * btnSize + 30;
            } else {
                params.height = height * btnSize;
            }
            mBtnsBar.setLayoutParams(params);
        }
    }

    /**
     * The view is set after show, so it replaces the layout the AlertDialog installs when it is
     * first created.
     */
    public void show() {
        mDialog.show();
        mDialog.setContentView(mContextView);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Buttons and progress area take turns, so only one of them is visible at a time.
     */
    public void showProgress() {
        mBtns.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        // The bar goes back to zero, but the percentage text keeps its last value until the next
        // update.
        mProgressBar.setProgress(0);
        mBtns.setVisibility(View.VISIBLE);
    }

    /**
     * The value is shown as it arrives, so a -1 for an unknown length appears as "-1%".
     */
    public void updateProgress(int progress) {
        mProgressRatio.setText(progress + "%");
        mProgressBar.setProgress(progress);
    }

    /**
     * Lets cancel handling tell whether a download is in progress.
     */
    public boolean isProgressShow() {
        return mProgress.getVisibility() == View.VISIBLE;
    }
}

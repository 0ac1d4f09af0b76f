/*
 * Wraps a plain Dialog whose title and up to two buttons come from one shared layout, built
 * entirely in a constructor and then driven through guarded calls. Passing -1 as the cancel label
 * gives a single-button form: the confirm button is widened and the cancel button hidden. With a
 * null context nothing is built, so every later method does nothing.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;

public class AppDialog {
    private Button mConfirmBtn;
    private Button mCancelBtn;
    private TextView mTitle;
    private Dialog mDialog;

    /**
     * Title and both labels are string resource ids; -1 for btnCancel means no cancel button.
     */
    public AppDialog(Context context, int titleId, int btnConfirm, int btnCancel) {
        if(context != null) {
            mDialog = new Dialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) FunApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.exit_dialog_view, null);
            mDialog.setContentView(root);

            mTitle = (TextView) root.findViewById(R.id.exit_dialog_title);
            mConfirmBtn = (Button)root.findViewById(R.id.exit_dialog_confirm);
            mCancelBtn = (Button) root.findViewById(R.id.exit_dialog_cancel);

            if(mTitle != null) {
                mTitle.setText(context.getText(titleId));
            }

            if(mConfirmBtn != null) {
                // Here the lone button gets a fixed width from a dimension resource, while the
                // string-title constructor stretches it to its parent instead.
                if(-1 == btnCancel) {
                    mConfirmBtn.setWidth((int)context.getResources().getDimension(R.dimen.dimen_816px));
                    mCancelBtn.setVisibility(View.GONE);
                }
                mConfirmBtn.setText(context.getText(btnConfirm));

            }

            if(mCancelBtn != null && -1 != btnCancel) {
                mCancelBtn.setText(context.getText(btnCancel));
            }
        }
    }

    /**
     * Same layout with a literal title; its single-button form also blocks back-press and outside
     * touches, so the dialog stays until code dismisses it, for example from the confirm listener.
     */
    public AppDialog(Context context, String title, int btnConfirm, int btnCancel) {
        if(context != null) {
            mDialog = new Dialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) FunApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.exit_dialog_view, null);
            mDialog.setContentView(root);

            mTitle = (TextView) root.findViewById(R.id.exit_dialog_title);
            mConfirmBtn = (Button)root.findViewById(R.id.exit_dialog_confirm);
            mCancelBtn = (Button) root.findViewById(R.id.exit_dialog_cancel);

            if(mTitle != null) {
                mTitle.setText(title);
            }

            if(mConfirmBtn != null) {
                if(-1 == btnCancel) {
                    mConfirmBtn.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mCancelBtn.setVisibility(View.GONE);
                    // Editing the LayoutParams width in place does not apply by itself, so a new
                    // layout pass is requested.
                    mConfirmBtn.requestLayout();
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                }
                mConfirmBtn.setText(context.getText(btnConfirm));

            }

            if(mCancelBtn != null && -1 != btnCancel) {
                mCancelBtn.setText(context.getText(btnCancel));
            }
        }
    }

    /**
     * A new listener replaces the earlier one; a null listener is ignored rather than clearing it.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        if(listener != null && mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(listener);
        }
    }

    public void setNegativeListener(View.OnClickListener listener) {
        if(listener != null && mConfirmBtn != null) {
            mCancelBtn.setOnClickListener(listener);
        }
    }

    public void show() {
        if(mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Cancel comes from back-press or an outside touch, which the single-button string-title form
     * turns off.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if(mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }
}

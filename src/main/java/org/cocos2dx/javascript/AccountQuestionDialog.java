/*
 * Shows a dialog pairing an image loaded from a file path with a line of text, both given to the
 * constructor and applied when the dialog is first created. The layout is inflated through the
 * application-wide inflater service, not the dialog's own context.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;

import java.io.File;

public class AccountQuestionDialog extends Dialog {
    private ImageView mQRImage;
    private TextView mTextView;
    private String mPathName = null;
    private String mContent = null;
    public AccountQuestionDialog(Context context, String pathName, String content) {
        super(context, R.style.Dialog);
        this.mPathName = pathName;
        this.mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) FunApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.custem_question_dialog, null);
        setContentView(root);
        mQRImage = (ImageView) root.findViewById(R.id.qr_dialog_image);
        mTextView = (TextView) root.findViewById(R.id.qr_dialog_title);
        // A missing file leaves the layout's own image in place; decodeFile returns null for an
        // undecodable file, which clears the image view.
        File file = new File(mPathName);
        if(file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(mPathName);
            mQRImage.setImageBitmap(bm);
        }

        // A null content keeps the title text from the layout.
        if(mContent != null) {
            mTextView.setText(mContent);
        }
    }
}

/*
 * Builds an anti-aliased Paint at the given pixel text size, optionally with a named font family.
 */
package com.milavia.launcher.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 量文字宽度用的画笔
 */
public final class MeasureUtils {

    public static Paint createPaint(int textSize, String fontName) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (!TextUtils.isEmpty(fontName)) {
            // A null or empty font name keeps the default typeface.
            paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
        return paint;
    }
}

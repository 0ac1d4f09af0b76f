/*
 * Draws a white rectangular frame strokeWidth pixels thick around focusRect on a fully transparent
 * background, built from four filled edge strips.
 */
package com.milavia.tv.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FunTvFocusView extends View {
	private int strokeWidth = 2;
	private Paint paint = new Paint();

	public FunTvFocusView(Context context) {
		super(context);
		// Alpha 0 makes the background transparent, so only the frame is visible.
		this.setBackgroundColor(Color.argb(0, 0xff, 0xff, 0xff));
		paint.setColor(Color.WHITE);
	}

	public FunTvFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.argb(0, 0xff, 0xff, 0xff));
		paint.setColor(Color.WHITE);
	}

	/**
	 * Defaults to 100 by 100 at the origin; setDrawRect stores the given Rect itself and requests
	 * no redraw, so a change shows on the next draw.
	 */
	private Rect focusRect = new Rect(0, 0, 100, 100);

	public void setDrawRect(Rect r) {
		focusRect = r;
	}

	public void setAnimLeft(int newLeft) {
	}

	public void setAnimTop(int newTop) {
	}

	boolean visible = true;

	/**
	 * With the default rect and stroke 2, the top strip covers y 0 to 2, the bottom 98 to 100, the
	 * left x 0 to 2 and the right 98 to 100; corners are painted twice.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draws the four edges of the focus frame
		canvas.drawRect(focusRect.left, focusRect.top, focusRect.right,
				focusRect.top + strokeWidth, paint);
		canvas.drawRect(focusRect.left, focusRect.top, focusRect.left
				+ strokeWidth, focusRect.bottom, paint);
		canvas.drawRect(focusRect.left, focusRect.bottom - strokeWidth,
				focusRect.right, focusRect.bottom, paint);
		canvas.drawRect(focusRect.right - strokeWidth, focusRect.top,
				focusRect.right, focusRect.bottom, paint);

	}
}

/*
 * Draws a white hollow rectangle around the area in rect, as one shared view that getInstance
 * creates lazily and hide detaches and discards. animateHorizontal slides it along X using an
 * offset it keeps itself.
 */
package com.milavia.tv.player;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class FocusView extends View {
	/**
	 * Holds the Activity from its first creation; later getInstance calls ignore their argument
	 * until hide clears this.
	 */
	public static FocusView instance = null;
	private int borderWidth = 2; 
	private Paint paint = new Paint();
	public Rect rect = new Rect(0, 0, 100, 100);
	public Activity activity = null;
	private int animLeft = 0;
	private int animTop = 0;

	private FocusView(Activity activity) {
		super(activity);
		this.activity = activity;
		// Alpha 0 keeps the background invisible, so only the border shows.
		this.setBackgroundColor(Color.argb(0, 255, 255, 255));
		paint.setColor(Color.WHITE);
	}

	public static FocusView getInstance(Activity activity) {
		if (FocusView.instance == null) {
			instance = new FocusView(activity);
		}
		return instance;
	}

	public final void hide() {
		this.setVisibility(GONE);
		ViewParent vp = this.getParent();
		if (vp != null) {
			ViewGroup vg = (ViewGroup) vp;
			vg.removeView(instance);
		}
		// Clearing the field makes the next getInstance build a fresh view.
		instance = null;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Each edge is a bar borderWidth pixels thick inside rect, so the default rect's top bar
		// covers y 0 to 2.
		super.onDraw(canvas);
		// top
		canvas.drawRect(
			rect.left, 
			rect.top, 
			rect.right, 
			rect.top + borderWidth, 
			paint);
		// left
		canvas.drawRect(
			rect.left, 
			rect.top, 
			rect.left + borderWidth, 
			rect.bottom, 
			paint);
		// bottom
		canvas.drawRect(
			rect.left, 
			rect.bottom - borderWidth, 
			rect.right, 
			rect.bottom, 
			paint);
		// right
		canvas.drawRect(
			rect.right - borderWidth, 
			rect.top, 
			rect.right, 
			rect.bottom, 
			paint);
	}

	public void setAnimLeft(int left) {
		this.animLeft = left;
	}

	public void setAnimTop(int top) {
		this.animTop = top;
	}

	/**
	 * The target is the stored offset plus width, and the offset is advanced at once: from 0, two
	 * calls with 150 animate translationX to 150 and then to 300.
	 */
	public final void animateHorizontal(int width, int millisecond, int x) {
		int begin = this.animLeft;
		this.animLeft = begin + width;

 		ObjectAnimator animator = ObjectAnimator.ofFloat(
			 this, 
			 "translationX",
			 new float[] { begin + width }
			);
		 animator.setDuration(millisecond);
		 animator.start();
	}

}

package com.milavia.tv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.milavia.tv.R;

public class VideoPlayerLoadingLinearLayout extends LinearLayout {
	public VideoPlayerLoadingLinearLayout(Context context) {
		this(context, null);
	}

	public VideoPlayerLoadingLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayerLoadingLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private View bottomTipView;

	/**
	 * Only media types 1 (live) and 2 (short video) hide the tip. Any other value leaves its
	 * visibility unchanged, and nothing here shows it again. The view is looked up on every call.
	 */
	public final void updateBottomTip(int mediaType) {
		bottomTipView = findViewById(R.id.video_player_loading_bottom_tip);
		if ((mediaType == 1 || mediaType == 2) && bottomTipView != null) {
			bottomTipView.setVisibility(INVISIBLE);
		}
	}
}

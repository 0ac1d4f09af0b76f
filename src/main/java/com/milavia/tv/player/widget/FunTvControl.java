/*
 * Holds focus state for a TV control panel built on a ScrollView: setFocus stores a flag that
 * isFocused reports in place of real view focus, setFocusView stores a FocusView and builds a
 * PlayerControlHolder around this control, and setUiPosition asks for a new layout.
 */
package com.milavia.tv.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.milavia.tv.player.FocusView;
import com.telvelio.dataManager.TorrentsInfo;

import java.util.List;

import unnamed.PlayerControlHolder;

public class FunTvControl extends ScrollView {
	private List<GridView> gridViews = null;
	private TorrentsInfo[] torrents = null;
	private int rowIndex = 0;
	private int columnIndex = 0;

	private LinearLayout contentLayout = null;
	boolean enabled = true;

	public FunTvControl(Context context) {
		super(context);
	}

	public FunTvControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int lastRow = 0;

	/**
	 * Each call replaces focusController with a new holder bound to this control.
	 */
	public void setFocusView(FocusView view) {
		focusView = view;
		focusController = new PlayerControlHolder(this);
	}

	FocusView focusView = null;
	private boolean focused = false;

	public void setFocus(boolean isFocus) {
		focused = isFocus;
	}

	/**
	 * Reports only the flag from setFocus, so it can differ from actual input focus.
	 */
	@Override
	public boolean isFocused() {
		return focused;
	}

	private int pendingRow = 0;
	int shadowSize = 128;

	/**
	 * Requests layout of contentLayout when it exists, else of this scroll view.
	 */
	public void setUiPosition(int top) {

		if (contentLayout != null) {
			contentLayout.requestLayout();
		} else {
			requestLayout();
		}
	}

	public GridView gridTop = null;
	public GridView gridSecond = null;
	public GridView gridThird = null;
	public GridView gridFourth = null;
	public GridView gridFifth = null;
	private int pendingColumn = 0;
	int gridSpacing = 3;
	int defaultIndex = -2;
	private int lastColumn = 0;
	public PlayerControlHolder focusController = null;

}

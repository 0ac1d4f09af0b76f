/*
 * Splits an array of related items into pages of a ViewPager, each page being a GridView filled by
 * a GridItemAdapter. The constructor fixes five columns and the related-item layout ids. getCount
 * and getItemsForPage both derive their page boundaries from the column count. Item clicks, item
 * selection and page changes go to listener objects that are built with this adapter. Static
 * accessors read and write its private state from outside the class. Each page view is cached in
 * views by position from instantiation until it is destroyed.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milavia.tv.R;

import unnamed.GridItem;
import unnamed.GridItemAdapter;
import unnamed.RelateCallback;
import unnamed.RelateItemClickListener;
import unnamed.RelateItemSelectedListener;
import unnamed.RelatePageChangeListener;

@SuppressWarnings("deprecation")
public class RelatePagerAdapter extends PagerAdapter {

	private FunVideoPlayerActivity activity;
	private ViewPager viewPager;
	private GridItem[] items;
	private LayoutInflater inflater;
	/**
	 * Holds the page views that currently exist, keyed by page position.
	 */
	private SparseArray<View> views = new SparseArray<View>();

	private int itemLayoutId;
	private int imageViewId;
	private int nameViewId;
	public FocusView focusView = null;
	private int currentPage = 0;
	private int selectedIndex = 0;
	private RelateCallback callback = null;
	/**
	 * Pages are counted in steps of one less than this value. See getCount.
	 */
	private float itemsPerPage = 0; // Also passed to setNumColumns() as the
									// column count
	private boolean enabled = false;

	public static int setCurrentPage(RelatePagerAdapter adapter, int currentPage) {
		adapter.currentPage = currentPage;
		return currentPage;
	}

	public static SparseArray getViews(RelatePagerAdapter adapter) {
		return adapter.views;
	}

	public static FocusView setFocusView(RelatePagerAdapter adapter,
			FocusView focusView) {
		adapter.focusView = focusView;
		return focusView;
	}

	public static int setSelectedIndex(RelatePagerAdapter adapter,
			int selectedIndex) {
		adapter.selectedIndex = selectedIndex;
		return selectedIndex;
	}

	public static FocusView getFocusView(RelatePagerAdapter adapter) {
		return adapter.focusView;
	}

	public static int getCurrentPage(RelatePagerAdapter adapter) {
		return adapter.currentPage;
	}

	public static int getSelectedIndex(RelatePagerAdapter adapter) {
		return adapter.selectedIndex;
	}

	public static float getItemsPerPage(RelatePagerAdapter adapter) {
		return adapter.itemsPerPage;
	}

	public static FunVideoPlayerActivity getActivity(
			RelatePagerAdapter adapter) {
		return adapter.activity;
	}

	public static RelateCallback getCallback(RelatePagerAdapter adapter) {
		return adapter.callback;
	}

	public static ViewPager getViewPager(RelatePagerAdapter adapter) {
		return adapter.viewPager;
	}

	public static boolean isEnabled(RelatePagerAdapter adapter) {
		return adapter.enabled;
	}

	public RelatePagerAdapter(Activity activity, ViewPager viewPager,
			GridItem[] items, RelateCallback callback, float columnCount,
			boolean focusable, int itemLayout, int imageId, int nameId) {

		this.activity = (FunVideoPlayerActivity) activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.items = items;
		this.callback = callback;
		this.itemsPerPage = 5.0F;
		this.enabled = false;

		itemLayoutId = R.layout.svideo_related_item;
		imageViewId = R.id.svideo_related_image;
		nameViewId = R.id.svideo_related_name;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			// The division is done in float, so any remainder adds a page. For 10 items and a
			// value of 5, ceil(10 / 4.0) = 3 pages.
			count = (int) Math.ceil(items.length / (itemsPerPage - 1));
		}

		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page when the data set changes.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.player_related_pager_adapter,
				null);
		GridView gridView = (GridView) view.findViewById(R.id.player_related_gv);
		gridView.setNumColumns((int) itemsPerPage);
		gridView.setOnItemClickListener(new RelateItemClickListener(this));
		gridView.setOnItemSelectedListener(new RelateItemSelectedListener(this));
		GridItem[] items = getItemsForPage(position);
		GridItemAdapter adapter = new GridItemAdapter(activity, items,
				itemLayoutId, imageViewId, nameViewId);
		gridView.setAdapter(adapter);
		views.put(position, view);
		((ViewPager) container).addView(view);
		((ViewPager) container)
				.setOnPageChangeListener(new RelatePageChangeListener(this));

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}

	/**
	 * 根据page获取本页的Items
	 */
	private GridItem[] getItemsForPage(int page) {
		GridItem[] pageItems;
		try {
			if (items != null) {
				if (items.length > 0) {
					// Page p starts at index 4p and ends before min(4p + 5, length), so
					// consecutive pages share one item. For 10 items, page 0 holds 0 to 4, page 1
					// holds 4 to 8 and page 2 holds 8 to 9.
					int start = (int) (itemsPerPage - 1) * page;
					int end = items.length > (int) (itemsPerPage - 1)
							* (page + 1) + 1 ? (int) (itemsPerPage - 1)
							* (page + 1) + 1 : items.length;
					pageItems = new GridItem[end - start];
					for (int i = start, j = 0; i < end; i++, j++) {
						pageItems[j] = items[i];
					}
					return pageItems;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned for a null or empty array. It is also returned for a page past the end,
		// whose negative array size throws and is caught.
		return null;
	}
}

/*
 * Splits an array of episodes into fixed-size pages, building every page's grid view up front in
 * the constructor and caching it by page index, so the pager only attaches and detaches those
 * cached views. A page holds 28 items, or 12 shown in two rows of 6 for the "variety" category.
 * While building, it finds the page that holds the episode to play, records that page and marks
 * the episode in that page's adapter. Each grid's selection and click listeners are built with
 * this adapter, and the static accessors expose its selection state and shared UI objects.
 */
package com.milavia.tv.player;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milavia.tv.R;
import com.telvelio.dataManager.TorrentsInfo;

import unnamed.DiskBasedCache;
import unnamed.EpisodeAdapter;
import unnamed.EpisodeItemClickListener;
import unnamed.EpisodeItemSelectedListener;
import unnamed.TorrentsAdapter;
import unnamed.VarietyAdapter;
import unnamed.VideoPlayerUi;

public class EpisodePagerAdapter extends PagerAdapter {
	// 指定每页显示多少条记录
	public double pageSize = 28.0;
	/**
	 * Refreshed on each getCount call as a side effect.
	 */
	int episodeCount;
	int selectPosition = -1;	// 将要播放的剧集序号
	public int selectPage = -1;	// 当前选中的页数
	int startOffset = 0;
	// 要显示的数据，包括所有集数
	private TorrentsInfo[] episodes;
	// 当前的 category，例如综艺
	private String category;

	private MenuFragment menuFragment;
	private FunVideoPlayerActivity activity;
	private VideoPlayerUi ui;
	private LayoutInflater inflater;
	// 缓存已创建的页
	private SparseArray<View> pageViews = new SparseArray<View>();

	/**
	 * Static accessors for the episode grid listeners.
	 */
	public static int getSelectPage(EpisodePagerAdapter adapter) {
		return adapter.selectPage;
	}

	public static int setSelectPage(EpisodePagerAdapter adapter, int selectPage) {
		adapter.selectPage = selectPage;
		return selectPage;
	}

	public static int setSelectPosition(EpisodePagerAdapter adapter, int selectPosition) {
		adapter.selectPosition = selectPosition;
		return selectPosition;
	}

	public static int getStartOffset(EpisodePagerAdapter adapter) {
		return adapter.startOffset;
	}

	public static MenuFragment getMenuFragment(EpisodePagerAdapter adapter) {
		return adapter.menuFragment;
	}

	public static VideoPlayerUi getUi(EpisodePagerAdapter adapter) {
		return adapter.ui;
	}

	public EpisodePagerAdapter(FunVideoPlayerActivity activity, TorrentsInfo[] episodes, String category,
			MenuFragment menuFragment, int selectPosition) {
		this.activity = activity;
		if (this.activity != null) {
			ui = this.activity.getUi();
		}
		this.episodes = episodes;
		this.category = category;
		this.menuFragment = menuFragment;
		this.selectPosition = selectPosition;

		// Must run last, since page building reads activity, category, episodes and
		// selectPosition.
		initPages();
	}
	
	private void initPages() {
		inflater = LayoutInflater.from(activity);
		// 综艺节目每页显示的记录数少一些，只显示 12 条记录
		if (!DiskBasedCache.isBlank(category) && category.equals("variety")) {
			pageSize = 12.0;
		}
		int pageCount = getCount();
		int itemCount = (int) pageSize;
		for (int index=0; index<pageCount; index++) {
			// Half-open range of whole-list indexes for this page: page 1 at 28 per page covers 28
			// to 55.
			int begin = index * itemCount;
			int end = (index + 1) * itemCount;
			View pageView = inflater.inflate(R.layout.episode_page_adapter, null);
			GridView gridView = (GridView) pageView.findViewById(R.id.menu_fragment_gv);
			gridView.setOnItemSelectedListener(new EpisodeItemSelectedListener(this));
			gridView.setOnItemClickListener(new EpisodeItemClickListener(this));

			// Gridview 每行显示几列数据
			TorrentsAdapter adapter = null;
			if (!DiskBasedCache.isBlank(category) && category.equals("variety")) {
				gridView.setNumColumns((int) pageSize / 2);
				adapter = new VarietyAdapter(activity, sliceEpisodes(index));
			} else {
				adapter = new EpisodeAdapter(activity, sliceEpisodes(index));
			}
			
			// 如果 selectPosition 在切割后的选集范围中的话，调整 selectedPosition
			if (selectPosition >= begin && selectPosition < end) {
				selectPage = index;
				adapter.setSelectedPosition(selectPosition%itemCount);
			}

			gridView.setAdapter(adapter);

			pageViews.put(index, pageView);
		}
	}
		
	/**
	 * Returns null for any index that has no cached page, such as one past the last page.
	 */
	public final GridView getPageView(int index) {
		View v = pageViews.get(index);
		if (v == null) {
			return null;
		}
		return (GridView) v.findViewById(R.id.menu_fragment_gv);
	}

	@Override
	public int getCount() {
		// With no episode array there are zero pages, so initPages builds nothing.
		if (episodes == null) {
			return 0;
		}
		episodeCount = episodes.length;
		return (int) Math.ceil(episodeCount / pageSize);
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup view = null;
		// Pages are never inflated here; only views cached by initPages can be shown.
		if (pageViews.size() > 0 && pageViews.get(position) != null) {
			// 已经创建过，则从缓存中取
			view = (GridView) pageViews.get(position);
			if (view != null) {
				// The same view is returned as the page key, so isViewFromObject's identity check
				// matches it and destroyItem later removes this same view.
				container.addView(view);
			}
		} else {
			// 没有缓存的页时返回容器本身
			view = container;
		}
		return view;
	}

 	/*
	 * 选取某一页的对应选集数据
	 */
	private TorrentsInfo[] sliceEpisodes(int page) {
		try {
			if (episodes != null && episodes.length > 0) {
				// With 30 episodes and 28 per page, page 1 starts at 28 and its end of 56 is
				// clamped to 30, giving a 2-item slice.
				int beginIndex = (int) pageSize * page;
				int episodeCount = episodes.length;
				// 确保 endIndex 不会越过数组长度
				int endIndex = (int) pageSize * (page+1);
				if (endIndex > episodeCount) {
					endIndex = episodeCount;
				}
				int arraySize = endIndex - beginIndex;
 				TorrentsInfo[] orgEpisodes = new TorrentsInfo[arraySize];
				int index = 0;
				for ( ; beginIndex < endIndex; beginIndex ++) {
					orgEpisodes[index] = episodes[beginIndex];
					index ++;
				}
				return orgEpisodes;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when the episode array is null or empty, or when copying throws.
		return null;
	}

	/**
	 * 将播放记录的序号取消选中状态
	 * recordSelectPosition: 记录播放位置的变量
	 */
	public final void resetPlayPosition(int recordSelectPosition) {
		// The argument is used as a page index: it picks that page's grid, whose adapter loses its
		// highlight (-1) and is then redrawn.
		if (recordSelectPosition < 0) {
			return;
		}
		if (getPageView(recordSelectPosition) != null) {
			TorrentsAdapter adapter = (TorrentsAdapter) getPageView(recordSelectPosition).getAdapter();
			if (adapter != null) {
				adapter.setSelectedPosition(-1);
				adapter.notifyDataSetChanged();
			}
		}
	}

}

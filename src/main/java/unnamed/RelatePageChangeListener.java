/*
 * Keeps the FocusView highlight and the grid selection in step when the related-media pager
 * changes page, with wrap-around handling on the first and last pages, then records the new page
 * index. Each page view is taken from the adapter's list and treated as a GridView.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.milavia.tv.player.RelatePagerAdapter;

public final class RelatePageChangeListener implements ViewPager.OnPageChangeListener {
	private RelatePagerAdapter adapter;

	public RelatePageChangeListener(RelatePagerAdapter apt) {
		this.adapter = apt;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		RelatePagerAdapter.getViews(adapter).get(position);
	}

	@Override
	public void onPageSelected(int position) {
		RelatePagerAdapter.getViews(adapter).get(position);
		// Without a FocusView only the selected index is updated.
		if (RelatePagerAdapter.getFocusView(adapter) != null) {
			// 处理翻页导致的FocusView移位
			if (RelatePagerAdapter.getCurrentPage(adapter) == 0
					&& RelatePagerAdapter.getSelectedIndex(adapter) > position) {
				// Highlight at column 0 while paging left jumps to column itemsPerPage-2; with 5
				// per page it slides 3 widths right over 50 ms.
				RelatePagerAdapter.getFocusView(adapter).animateHorizontal(
						RelatePagerAdapter.getFocusView(adapter).rect.width()
								* ((int) RelatePagerAdapter.getItemsPerPage(adapter) - 2), 50, 0);
				RelatePagerAdapter.setCurrentPage(adapter, (int) RelatePagerAdapter.getItemsPerPage(adapter) - 2);
			}

			// 从右向左翻页时调整GridView的选中项
			if (RelatePagerAdapter.getSelectedIndex(adapter) > position) {
				// Paging left selects column itemsPerPage-2 of the new grid so the selection
				// matches the moved highlight.
				GridView grid = (GridView) RelatePagerAdapter.getViews(adapter).get(position);
				grid.setSelection((int) RelatePagerAdapter.getItemsPerPage(adapter) - 2);
			}

			// 左右循环scroll
			if (position == 0) {
				// 第一页时恢复选中位置
				GridView grid = (GridView) RelatePagerAdapter.getViews(adapter).get(position);
				// On the first page the grid selection follows the stored column.
				grid.setSelection(RelatePagerAdapter.getCurrentPage(adapter));
			} else if (position == adapter.getCount() - 1) {
				// 最后一页时FocusView回到第一个位置
				RelatePagerAdapter.getFocusView(adapter).animateHorizontal(
						RelatePagerAdapter.getFocusView(adapter).rect.width()
								* (RelatePagerAdapter.getCurrentPage(adapter) * (-1)), 50, 0);
				// Example: from column 3 the highlight slid 3 widths left, and the stored column
				// becomes 0 to match.
				RelatePagerAdapter.setCurrentPage(adapter, 0);
			}
			// 发送延时消息
			RelatePagerAdapter.getActivity(adapter).getUi().sendDelayedMessage();
		}
		// Stored last so every check above compares against the previous page index.
		RelatePagerAdapter.setSelectedIndex(adapter, position);
	}

	/** 屏幕滚动状态的回调函数，滚动结束，开始动，开始移动 */
	// SCROLL_STATE_IDLE:当前页没有滚动
	// SCROLL_STATE_DRAGGING:手指在屏幕上拖拽一个页面
	// SCROLL_STATE_SETTLING:正在拖拽的页面释放，开始移动到正确的位置。
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

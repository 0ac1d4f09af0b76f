/*
 * Tracks selection in one related-media grid page. Selecting the last column scrolls the pager
 * right instead; otherwise the shared FocusView highlight is shown and slid one cell width per
 * column moved, the position is stored, and the item's name scrolls as a marquee. On first use the
 * FocusView is created, sized to the selected cell and laid over the activity content. Handled
 * selections end by resending the player UI's delayed message.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.milavia.tv.R;
import com.milavia.tv.player.FocusView;
import com.milavia.tv.player.RelatePagerAdapter;

/** 相关视频GridView的选中事件监听 */
public final class RelateItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private RelatePagerAdapter adapter;

	public RelateItemSelectedListener(RelatePagerAdapter apt) {
		this.adapter = apt;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 向右滚动
		if (position == (int) RelatePagerAdapter.getItemsPerPage(adapter) - 1) {
			// Example: with 5 items per page, position 4 scrolls right and returns before the
			// position is stored or the highlight moves.
			RelatePagerAdapter.getViewPager(adapter).arrowScroll(View.FOCUS_RIGHT);
			return;
		}

		if (RelatePagerAdapter.getFocusView(adapter) != null) {
			if (adapter.focusView != null && adapter.focusView.getVisibility() != View.VISIBLE) {
				adapter.focusView.setVisibility(View.VISIBLE);
			}

			// The stored position is the previous column; example: moving from 1 to 3 slides the
			// highlight 2 cell widths right over 200 ms.
			if (position - RelatePagerAdapter.getCurrentPage(adapter) != 0) {
				// 选中位置变化时移动FocusView
				RelatePagerAdapter.getFocusView(adapter).animateHorizontal(
						RelatePagerAdapter.getFocusView(adapter).rect.width()
								* (position - RelatePagerAdapter.getCurrentPage(adapter)), 200, 0);
			}
		}

		// 记录当前选中位置
		RelatePagerAdapter.setCurrentPage(adapter, position);

		TextView nameView = null;
		if (view != null) {
			// 让RelateName滚动
			nameView = (TextView) view.findViewById(R.id.svideo_related_name);
			if (nameView != null && RelatePagerAdapter.isEnabled(adapter)) {
				nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A limit of -1 repeats the marquee without end.
				nameView.setMarqueeRepeatLimit(-1);
			}

			// The highlight is built on the first selection that has a view, so that first call
			// moved nothing above.
			if (RelatePagerAdapter.getFocusView(adapter) == null) {
				RelatePagerAdapter.setFocusView(adapter, FocusView.getInstance(RelatePagerAdapter.getActivity(adapter)));
				int[] location = new int[2];
				// The cell's screen bounds become the highlight rectangle, whose width sets each
				// later slide step.
				view.getLocationOnScreen(location);
				RelatePagerAdapter.getFocusView(adapter).setRect(
						new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
				// 先从原父布局移除，再动态添加到界面
				FocusView focusView = RelatePagerAdapter.getFocusView(adapter);
				ViewParent viewParent = focusView.getParent();
				// A view can have only one parent, so it is detached from any earlier layout
				// before being added again.
				if (viewParent != null) {
					((ViewGroup) viewParent).removeView(FocusView.instance);
				}
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				focusView.activity.addContentView(focusView, params);
				focusView.setVisibility(View.VISIBLE);
			}
		}

		// Also runs for selections that moved nothing, but not after the scroll to the right.
		RelatePagerAdapter.getActivity(adapter).getUi().sendDelayedMessage();

		return;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}

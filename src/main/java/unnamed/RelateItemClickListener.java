/*
 * Turns a click in a related-media grid into a callback carrying the clicked GridItem.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.milavia.tv.player.RelatePagerAdapter;

/** GridView的Item的单击事件响应 */
public final class RelateItemClickListener implements AdapterView.OnItemClickListener {
	private RelatePagerAdapter adapter;

	public RelateItemClickListener(RelatePagerAdapter adapter) {
		this.adapter = adapter;
	}

	// 选中相关视频某一项后，处理响应事件。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() != null) { // 判断GridView的Adapter是否为空
			// The cast requires the grid to use GridItemAdapter.
			GridItem curItem = ((GridItemAdapter) parent.getAdapter()).getItemAt(position);

			// A null item or a missing activity drops the click without a callback.
			if (null != curItem && (null != RelatePagerAdapter.getActivity(adapter))) {
				RelatePagerAdapter.getCallback(adapter).onRelateItemClick(curItem);
			}
		}
	}
}

/*
 * On an episode click, clears the play mark on the page selected before, stores the clicked
 * episode's global index, asks the menu fragment to select that episode, and then marks the
 * current page as selected.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.milavia.tv.player.EpisodePagerAdapter;

/** 选集Adapter相应单击事件 */
public final class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
	private EpisodePagerAdapter adapter;

	public EpisodeItemClickListener(EpisodePagerAdapter apt) {
		this.adapter = apt;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter为空时不处理
		if (parent.getAdapter() == null)
			return;

		// Uses the page selected before this click; the selected page is only overwritten at the
		// end, so this order matters.
		adapter.resetPlayPosition(EpisodePagerAdapter.getSelectPage(adapter));

		// 这里要记录选集中选择了第几个，用来设置播放的时候播全局的第几个。
		EpisodePagerAdapter.setSelectPosition(adapter,
				EpisodePagerAdapter.getStartOffset(adapter) * (int) adapter.pageSize + position);
		EpisodePagerAdapter.getMenuFragment(adapter).selectEpisode(
				parent.getAdapter(),
				position,
				EpisodePagerAdapter.getStartOffset(adapter) * (int) adapter.pageSize,
				true);

		EpisodePagerAdapter.setSelectPage(adapter, EpisodePagerAdapter.getStartOffset(adapter));
	}
}

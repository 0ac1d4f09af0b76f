/*
 * When focus moves in an episode list, rebuilds the list's item views and restarts the player UI's
 * delayed message.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.milavia.tv.player.EpisodePagerAdapter;

public final class EpisodeItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private EpisodePagerAdapter adapter;

	public EpisodeItemSelectedListener(EpisodePagerAdapter apt) {
		this.adapter = apt;
	}

	/**
	 * Assumes the list's adapter is a TorrentsAdapter; its item views are rebuilt before the
	 * delayed message is sent again.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		((TorrentsAdapter) parent.getAdapter()).notifyDataSetChanged();
		// 发送延时消息
		EpisodePagerAdapter.getUi(adapter).sendDelayedMessage();
		return;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

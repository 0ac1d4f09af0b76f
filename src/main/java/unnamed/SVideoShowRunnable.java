/*
 * When run, makes the fragment's related-video container visible and then refreshes its content;
 * both touch views, so it belongs on the UI thread.
 */
package unnamed;

import android.view.View;

import com.milavia.tv.player.SVideoFragment;

/**
 * 推荐视图显示的后台线程 <br/>
 */
public final class SVideoShowRunnable implements Runnable {
	private SVideoFragment fragment;

	public SVideoShowRunnable(SVideoFragment svF) {
		this.fragment = svF;
	}

	@Override
	public void run() {
		SVideoFragment.getRelatedContainer(fragment).setVisibility(View.VISIBLE);
		// 刷新推荐视图
		SVideoFragment.refreshRelated(fragment);
	}
}

/*
 * When run, asks the fragment's player UI to show its buffering icon, doing nothing if the
 * fragment has none.
 */
package unnamed;

import com.milavia.tv.player.MenuFragment;

/**
 * 显示"加载图标"的后台线程 <br/>
 */
public final class MenuFragmentRefreshRunnable implements Runnable {
	private MenuFragment fragment;

	public MenuFragmentRefreshRunnable(MenuFragment f) {
		this.fragment = f;
	}

	@Override
	public void run() {
		if (MenuFragment.getPlayerUi(fragment) != null) {
			MenuFragment.getPlayerUi(fragment).showBufferingIcon();
		}
	}
}

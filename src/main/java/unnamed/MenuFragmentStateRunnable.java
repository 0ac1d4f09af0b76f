/*
 * When run, highlights again whichever button the fragment records as selected.
 */
package unnamed;

import com.milavia.tv.player.MenuFragment;

/**
 * MenuFragment状态重置为选中的按钮 <br/>
 */
public final class MenuFragmentStateRunnable implements Runnable {
	private MenuFragment fragment;

	public MenuFragmentStateRunnable(MenuFragment mf) {
		this.fragment = mf;
	}

	@Override
	public void run() {
		MenuFragment.highlightButtonFor(fragment, MenuFragment.getSelectedButton(fragment));
	}
}

/*
 * Makes the fragment's pause button focusable and then moves focus to it. Focusable comes first,
 * because requestFocus fails on a view that cannot take focus.
 */
package unnamed;

import com.milavia.tv.player.ControlPanelFragment;

public final class ControlPanelFocusRunnable implements Runnable {
	private ControlPanelFragment fragment;

	public ControlPanelFocusRunnable(ControlPanelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {		
			ControlPanelFragment
					.getPauseButton(fragment).setFocusable(true);
			ControlPanelFragment
					.getPauseButton(fragment).requestFocus();
	}
}

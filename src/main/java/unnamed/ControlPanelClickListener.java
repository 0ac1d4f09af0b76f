/*
 * Toggles the player control panel each time the view it is attached to is clicked, by calling the
 * fragment given at construction.
 */
package unnamed;

import android.view.View;

import com.milavia.tv.player.ControlPanelFragment;

/**
 * Listens for control panel click events.
 * 
 */
public final class ControlPanelClickListener implements View.OnClickListener {
	private ControlPanelFragment fragment;

	public ControlPanelClickListener(ControlPanelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.toggleControlPanel();
	}

}

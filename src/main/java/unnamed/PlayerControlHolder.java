/*
 * Bundles a player control with two integer modes, both starting at zero, and a listener slot that
 * starts null.
 */
package unnamed;

import com.milavia.tv.player.widget.FunTvControl;

public final class PlayerControlHolder {
	FunTvControl control;
	public int controlMode;
	int pendingMode;
	private MenuListener controlListener;

	public PlayerControlHolder(FunTvControl tvControl) {
		controlListener = null;
		control = null;
		controlMode = 0;
		pendingMode = 0;
		control = tvControl;
	}
}

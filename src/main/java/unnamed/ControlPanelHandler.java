/*
 * Handles control panel messages on the looper of the thread that creates it. Message 1 hides the
 * panel when panelVisible is false. Message 2 refreshes progress and posts itself again one second
 * later while the panel is visible, playing and not being dragged. Message 3 sets the seek bar key
 * increment from an Integer payload.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.milavia.tv.player.ControlPanelFragment;
import com.milavia.tv.player.FunVideoPlayerActivity;

public final class ControlPanelHandler extends Handler {
	private ControlPanelFragment fragment;

	public ControlPanelHandler(ControlPanelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		FunVideoPlayerActivity activity = ControlPanelFragment
				.getPlayerActivity(fragment);

		switch (msg.what) {
		case 1: {
			if (!fragment.panelVisible) {
				fragment.hidePanel();
			}
		}
			break;
		case 2: {
			int pos = ControlPanelFragment.updateProgress(fragment);
			new StringBuilder("pos =").append(pos).append(" msg=").append(msg);
			if (!ControlPanelFragment.isDragging(fragment)
					&& fragment.panelVisible
					&& activity != null
					&& ControlPanelFragment.getPlayerManager(fragment).player
							.isPlaying()) {
				// Dropping any queued refresh first keeps only one one-second refresh loop alive.
				if (hasMessages(2))
					removeMessages(2);
				Message newMsg = obtainMessage(2);
				sendMessageDelayed(newMsg, 1000L);
			}
		}
			break;
		case 3:
			if (msg.obj != null) {
				if (msg.obj instanceof Integer) {
					int increment = ((Integer) msg.obj).intValue();
					fragment.setKeyProgressIncrement(increment);
				}
			}
			break;
		}
	}
}

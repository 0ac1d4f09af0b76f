/*
 * Seeks the fragment to its stored position on the looper given at construction, but only for
 * messages whose payload is a KeyEvent; other messages are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.milavia.tv.player.ControlPanelFragment;

public final class ControlPanelSeekHandler extends Handler {
	private ControlPanelFragment fragment;

	public ControlPanelSeekHandler(ControlPanelFragment fragment, Looper looper) {
	  super(looper);	
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		if ((msg != null) && (msg.obj != null)) {
			if (msg.obj instanceof KeyEvent) {				
				new StringBuilder("seek to position ")
						.append(ControlPanelFragment.getPosition(fragment));
				fragment.seekToPosition();
			}
		}
	}
}

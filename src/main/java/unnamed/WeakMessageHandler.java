/*
 * Android Handler that forwards each message to a MessageTarget held through a WeakReference, so
 * queued messages do not keep the target reachable; once the target is collected, messages are
 * dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakMessageHandler extends Handler {
	private final WeakReference<MessageTarget> targetRef;

	WeakMessageHandler(MessageTarget target) {
		this.targetRef = new WeakReference<MessageTarget>(target);
	}

	@Override
	public final void handleMessage(Message msg) {
		MessageTarget target = (MessageTarget) this.targetRef.get();
		if (target != null) {
			target.handle(msg);
		}

	}
}

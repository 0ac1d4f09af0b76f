/*
 * Only a constructor that takes a Future and keeps no reference to it.
 */
package unnamed;

import java.util.concurrent.Future;

public final class FutureHolder {
	public FutureHolder(Future<?> future) {
	}
}

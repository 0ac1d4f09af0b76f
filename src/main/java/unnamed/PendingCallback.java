/*
 * Runnable that, when run, adds the stored key and timestamp to the request's marker log, then
 * finishes that log.
 */
package unnamed;

final class PendingCallback implements Runnable {

	private Request request;
	private final String key;
	private final long timestamp;

	PendingCallback(Request request, String key, long timestamp) {
		this.request = request;
		this.key = key;
		this.timestamp = timestamp;
	}

	@Override
	public final void run() {
		request.markerLog.add(key, timestamp);
		request.markerLog.finish(toString());
	}

}

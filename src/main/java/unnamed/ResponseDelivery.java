/*
 * Queues request outcomes on an executor built from the given Handler, wrapping each one in a
 * ResponseDeliveryRunnable.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public class ResponseDelivery {

	final Executor executor;

	public ResponseDelivery(final Handler handler) {
		executor = new HandlerExecutor(this, handler);
	}

	public void postResponse(Request<?> request, Response<?> response) {
		// Takes the same path as postResponseAndRun, with no follow-up runnable.
		postResponseAndRun(request, response, null);
	}

	public void postResponseAndRun(Request<?> request, Response<?> response, Runnable runnable) {
		request.responseDelivered = true;
		request.addMarker("post-response");
		this.executor.execute(new ResponseDeliveryRunnable(this, request, response, runnable));
	}

	public void postError(Request<?> request, RequestError error) {
		request.addMarker("post-error");
		// Errors are wrapped through Response.error, and unlike responses, the request's
		// responseDelivered flag is not set here.
		this.executor.execute(new ResponseDeliveryRunnable(this, request, Response.error(error), null));
	}
}

/*
 * Decides whether the Apache HTTP client retries a request after an IOException, sleeping
 * retryDelayMs on the calling thread before each retry it approves. Two static class sets, filled
 * once in the static block, sort exceptions by subtype into never-retried and always-retried
 * groups, and a POST request is never retried.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetries;
	private final int retryDelayMs;
	private static HashSet<Class<?>> recoverableExceptions = new HashSet();
	private static HashSet<Class<?>> nonRecoverableExceptions = new HashSet();

	public RetryHandler(int maxRetries, int retryDelayMillis) {
		this.maxRetries = maxRetries;
		this.retryDelayMs = retryDelayMillis;
	}

	@Override
	public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = true;
		Boolean b = (Boolean) context.getAttribute("http.request_sent");
		boolean sent = b != null && b.booleanValue();
		// With maxRetries 3, execution counts 1 to 3 may retry and count 4 stops; non-recoverable
		// types take precedence because they are checked before recoverable ones.
		if (executionCount > this.maxRetries) {
			retry = false;
		} else if (matchesAny(nonRecoverableExceptions, exception)) {
			retry = false;
		} else if (matchesAny(recoverableExceptions, exception)) {
			retry = true;
		} else if (!sent) {
			retry = true;
		}

		if (retry) {
			HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
			// Without the request in the context the method returns false at once, skipping both
			// the sleep and the stack-trace print.
			if (currentReq == null) {
				return false;
			}

			String requestType = currentReq.getMethod();
			retry = !requestType.equals("POST");
		}

		if (retry) {
			SystemClock.sleep((long) this.retryDelayMs);
		} else {
			exception.printStackTrace();
		}

		return retry;
	}

	private static boolean matchesAny(HashSet<Class<?>> set, Throwable thr) {
		for (Class<?> ex : set) {
			if (ex.isInstance(thr)) {
				return true;
			}
		}

		return false;
	}

	static {
		recoverableExceptions.add(NoHttpResponseException.class);
		recoverableExceptions.add(UnknownHostException.class);
		recoverableExceptions.add(SocketException.class);
		// InterruptedIOException also covers its subclass SocketTimeoutException, so timeouts are
		// not retried.
		nonRecoverableExceptions.add(InterruptedIOException.class);
		nonRecoverableExceptions.add(SSLException.class);
	}
}

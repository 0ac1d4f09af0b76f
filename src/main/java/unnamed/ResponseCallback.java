/*
 * Hooks for an HTTP request's start, success, failure with status, headers, body and cause,
 * cancellation and finish.
 */
package unnamed;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public interface ResponseCallback {
	public void onStart();

	public void onSuccess(HttpResponse response);

	public void onFinish();

	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	public void onCancel();
}

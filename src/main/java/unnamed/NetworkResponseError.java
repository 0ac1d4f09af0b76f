/*
 * RequestError subclass that can pass a RetrievalHistoryDb response on to the RequestError
 * constructor.
 */
package unnamed;

public final class NetworkResponseError extends RequestError {

	public NetworkResponseError(RetrievalHistoryDb response) {

		super(response);
	}

	public NetworkResponseError() {
		super();
	}
}

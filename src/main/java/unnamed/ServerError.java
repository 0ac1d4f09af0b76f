/*
 * Request error with a no-argument form and a form that keeps the network response.
 */
package unnamed;

public final class ServerError extends RequestError {
	public ServerError() {
		super();
	}

	public ServerError(RetrievalHistoryDb networkResponse) {
		super(networkResponse);
	}
	
	@Override
	public final String getMessage() {
	    return super.getMessage();
	}
}

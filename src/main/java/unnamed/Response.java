/*
 * Outcome of a request: either a result with its cache entry, or an error, with the unused side
 * left null.
 */
package unnamed;

public final class Response<T> {

	public final FunHistoryDao cacheEntry;

	public final Object result;

	public final RequestError error;

	/**
	 * Starts false from both factories and is the only field callers can change afterwards.
	 */
	public boolean intermediate;

	public static <T> Response<T> success(T result, FunHistoryDao cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(RequestError error) {
		return new Response<T>(error);
	}

	private Response(T result, FunHistoryDao cacheEntry) {
		this.intermediate = false;
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(RequestError error) {
		this.intermediate = false;
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}

}

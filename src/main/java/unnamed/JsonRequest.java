package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A request for retrieving a T type response body at a given URL that also
 * optionally sends along a JSON body in the request specified.
 * 
 * @param <T>
 *            JSON type of response expected
 */
public abstract class JsonRequest<T> extends Request<T> {
    /**
     * The same value is returned by both getBodyContentType and getPostBodyContentType.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format(
	    "application/json; charset=%s", "utf-8");

    private final ResponseListener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody,
	    ResponseListener<T> listener, ErrorListener errorListener) {
	super(method, url, errorListener);
	this.listener = listener;
	this.requestBody = requestBody;
    }

    @Override
    protected final void deliverResponse(Object response) {
	// Unchecked cast: the object must be the T produced by parseNetworkResponse.
	listener.onResponse((T) response);
    }

    @Override
    public final String getBodyContentType() {
	return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public final byte[] getBody() {
	// getBody and getPostBody return the same bytes.
	return getPostBody();
    }

    @Override
    public final String getPostBodyContentType() {
	return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(RetrievalHistoryDb response);

    @Override
    public final byte[] getPostBody() {
	try {
	    // A null body gives null; otherwise the body is encoded as UTF-8, matching the charset in
	    // the content type.
	    return requestBody == null ? null : requestBody
		    .getBytes("utf-8");
	} catch (UnsupportedEncodingException uee) {
	    // Java always supports UTF-8, so this branch is not expected to run.
	    VolleyLog.d(
		    "Unsupported Encoding while trying to get the bytes of %s using %s",
		    requestBody, "utf-8");
	    return null;
	}
    }
}

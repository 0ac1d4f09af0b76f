package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a JSONObject response body at a given URL.
 */
public final class JsonObjectRequest extends JsonRequest<JSONObject> {
    /**
     * A null jsonRequest yields a null body string, and so no request body bytes.
     */
    private JsonObjectRequest(int method, String url, JSONObject jsonRequest,
	    ResponseListener<JSONObject> listener, ErrorListener errorListener) {
	super(method, url, (jsonRequest == null) ? null : jsonRequest
		.toString(), listener, errorListener);
    }

    /**
     * Creates a new request.
     * 
     * @param url
     *            URL to fetch the JSON at
     * @param jsonRequest
     *            Not used; the request is sent without a body
     * @param listener
     *            Listener to receive the JSON response
     * @param errorListener
     *            Error listener
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
	    ResponseListener<JSONObject> listener, ErrorListener errorListener) {
	// Every call passes method 0 and a null body, so getPostBody returns null for these requests.
	this(0, url, null, listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(
	    RetrievalHistoryDb response) {
	try {
	    // The body is decoded with the charset named by the response headers; an unknown charset
	    // name raises UnsupportedEncodingException.
	    String jsonString = new String(response.body,
		    DiskBasedCache.parseCharset(response.headers));
		return Response.success(new JSONObject(jsonString),
		    DiskBasedCache.parseCacheHeaders(response));
	} catch (UnsupportedEncodingException e) {
	    // Both decoding and JSON failures become ParseError, and the listener is not called.
	    return Response.error(new ParseError(e));
	} catch (JSONException je) {
	    return Response.error(new ParseError(je));
	}
    }
}

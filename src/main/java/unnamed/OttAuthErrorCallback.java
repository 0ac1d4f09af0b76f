package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milavia.tv.auth.OTTAuthService;

/**
 * Defines a callback that is invoked when an error occurs while loading an auth
 * result.
 * 
 */
public final class OttAuthErrorCallback implements Response.ErrorListener {
	private OTTAuthService authService;

	public OttAuthErrorCallback(OTTAuthService service) {
		this.authService = service;
	}

	/**
	 * Every request error, whatever its kind, becomes message 2, so the handler decides between
	 * retrying and finishing.
	 */
	@Override
	public final void onErrorResponse(VolleyError error) {		
		OTTAuthService.getHandler(authService).sendEmptyMessage(2);
	}
}

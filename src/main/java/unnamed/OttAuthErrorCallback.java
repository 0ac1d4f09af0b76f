package unnamed;

import com.milavia.tv.auth.OTTAuthService;

/**
 * Defines a callback that is invoked when an error occurs while loading an auth
 * result.
 * 
 */
public final class OttAuthErrorCallback implements ErrorListener {
	private OTTAuthService authService;

	public OttAuthErrorCallback(OTTAuthService service) {
		this.authService = service;
	}

	/**
	 * Every request error, whatever its kind, becomes message 2, so the handler decides between
	 * retrying and finishing.
	 */
	@Override
	public final void onErrorResponse(RequestError error) {		
		OTTAuthService.getHandler(authService).sendEmptyMessage(2);
	}
}

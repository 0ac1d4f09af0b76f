/*
 * Turns a Volley JSON response into a message for the service's handler. A null response, a
 * missing retCode, a parse failure, or retCode 10101 or 10102 sends message 2, which the handler
 * treats as a retry. Any other code goes out as message 1 with the code in arg1.
 */
package unnamed;

import android.os.Message;

import com.android.volley.Response;

import com.milavia.tv.auth.OTTAuthService;
import com.obrilor.video.mobile.p2p.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the parsed JSON result of an auth check.
 * 
 */
public final class OttAuthJsonCallback implements Response.Listener<JSONObject> {
	private OTTAuthService authService;	

	public OttAuthJsonCallback(OTTAuthService service) {
		this.authService = service;
	}

	@Override
	public final void onResponse(JSONObject response) {
		LogUtil.i("OTTAUTH", "got json and parse complete.");
		if (response == null || !response.has("retCode")) {
			OTTAuthService.getHandler(this.authService).sendEmptyMessage(2);
			return;
		}
		LogUtil.i("OTTAUTH", "got ret code.");

		try {
			// A retCode that cannot be read as an int throws JSONException and so goes to the
			// retry path.
			int retCode = response.getInt("retCode");
			LogUtil.i("OTTAUTH", "ret code is " + retCode);
						
			// 10101 或 10102 时按失败处理（消息 2），交由重试逻辑再次检查
			if (10101 == retCode
					|| 10102 == retCode) {
				OTTAuthService.getHandler(authService).sendEmptyMessage(2);
			} else {
				Message msg = OTTAuthService.getHandler(authService).obtainMessage(
						1, retCode, -1);
				OTTAuthService.getHandler(authService).sendMessage(msg);
			}
		} catch (JSONException e) {		
			OTTAuthService.getHandler(authService).sendEmptyMessage(2);
		}
	}

}

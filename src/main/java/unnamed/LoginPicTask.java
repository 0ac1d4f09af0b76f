package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadAlarmManager;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;

/**
 * Fetches the login picture JSON. A request without a callback id keeps the JSON for its media and
 * starts a one-shot alarm.
 */
public final class LoginPicTask extends JsonRequestTask {

    private String mediaId = null;

    public LoginPicTask(String requestId, String requestUrl, String callbackId) {
        super(requestId, requestUrl, callbackId);
        // The media id is the request id given at construction.
        mediaId = requestId;
    }

	@Override
	protected final String requestJson(String url) {
		return HttpRequest.getJsonFormUrl(url, 1);
	}

	@Override
	protected final String errorResponse(String callbackId, String requestKey){
		String result = null;
		// An empty callback id produces a null error response. Any other id produces a 500
		// "failed" object.
		if (callbackId.length() != 0){
			JSONObject object = new JSONObject();
			object.put("status", 500);
			object.put("retMsg", "failed");
			result =object.toString();
		} 
		return result;
	}

	@Override
	protected final String parseResponse(String url, String requestId, String json) {
		return ImageDownloadHandler.getLoginPicInPersonalCenter(url,
				json, requestId);
	}

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

	@Override
	protected final void onResult(String json, String callbackId) {
		if (callbackId != null) {
			// With a callback id the JSON goes straight back to the Cocos callback.
			if (callbackId.length() != 0 && json != null){
				ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
			}
			// An empty callback id stores the JSON under the media id and starts a one-shot alarm.
			// A null JSON does neither.
			if (callbackId.length() == 0 && json != null){
				ConstantUtil.addMediaQRcodeJson(mediaId, json);
				DownloadAlarmManager.startOnceAlarm();
			}
		}
	}
}

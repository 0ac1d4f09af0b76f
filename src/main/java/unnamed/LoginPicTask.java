package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadAlarmManager;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;

/**
 * Fetches the login picture JSON. An empty result queues the request for a later retry through the
 * alarm.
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
	protected final String errorResponse(String requestId, String json){
		String result = null;
		// An empty request id produces a null error response. Any other id produces a 500 "failed"
		// object.
		if (requestId.length() != 0){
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
    protected final void onParsed(String url, String requestId, String json) {
    }

	@Override
	protected final void onResult(String requestId, String json) {
		if (json != null) {
			// Non-empty JSON goes straight back to the Cocos callback.
			if (json.length() != 0 && requestId != null){
				ImageDownloadHandler.returnCallbackToCocos(requestId, json);
			}
			// Empty JSON records the media id with the request id and starts a one-shot alarm. A
			// null request id does neither.
			if (json.length() == 0 && requestId != null){
				ConstantUtil.addMediaQRcodeJson(mediaId, requestId);
				DownloadAlarmManager.startOnceAlarm();
			}
		}
	}
}

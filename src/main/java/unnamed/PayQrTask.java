/*
 * Fetches a JSON message and wraps it with the path of a newly generated pay QR image and a login
 * flag, then returns it to the Cocos callback. The QR payload is the person-info URL template from
 * HttpUrl with the cached SSO token substituted through String.format. No request id is passed to
 * the base task.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.UriTo2D;

public final class PayQrTask extends JsonRequestTask {

    public PayQrTask(String requestUrl, String callbackId) {
        super(null, requestUrl, callbackId);
    }

	@Override
	protected final String requestJson(String url) {
		return HttpRequest.getJsonFormUrl(url, 1);
	}

	@Override
	protected final String errorResponse(String callbackId, String requestKey){
        JSONObject object = new JSONObject();
        try {
            object.put("status", 500);
            object.put("retMsg", "failed");
        } catch (Exception e) {
           e.printStackTrace();
        }
        return object.toString();
	}

	@Override
	protected final String parseResponse(String url, String requestId, String json) {
        JSONObject object = new JSONObject();
        // Every put follows both the parse and the QR generation, so an exception from either
        // leaves the object empty and the reply is {}.
        try {
            JSONObject msgObject = JSON.parseObject(json);
            String ssoToken = DiskBasedCache.getSsoToken();
            String loopUrl =String.format(HttpUrl.getPersonInfourl(), ssoToken);
            String payQrCodePath = UriTo2D.generate2Dmap(loopUrl, "payqrcode.png", 624, 624 ,14);
            object.put("savePath", payQrCodePath);
            object.put("message", msgObject);
            object.put("login", true);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        String retParams = JSON.toJSONString(JSON.parseObject(object.toString()), SerializerFeature.BrowserCompatible);
        return retParams;
	}

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

	@Override
	protected final void onResult(String json, String callbackId) {
		// Sent back only when a callback id is given.
		if (callbackId != null) {
            ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
		}
	}
}

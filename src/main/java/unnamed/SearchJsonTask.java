/*
 * Specializes JsonRequestTask for search: fetches with getJsonFormUrl(url, 1), returns the body
 * unchanged as the parsed result, and builds {retCode:500, retMsg:"failed"} as its error response.
 * onParsed does nothing, and onResult hands the JSON to Cocos only when a callbackId exists.
 */
package unnamed;

import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索、热搜的json，不缓存，直接回调js
 */
public final class SearchJsonTask extends JsonRequestTask {

    public SearchJsonTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("retCode", 500);
            // put throws only for a null key or a non-finite number, so with these constant pairs
            // the catch is not reached.
            errorJson.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        // The server body is passed on untouched, so any format check is left to the JS side.
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {
        // With a null callbackId the result is simply dropped.
        if (callbackId != null) {
            ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
        }
    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }
}

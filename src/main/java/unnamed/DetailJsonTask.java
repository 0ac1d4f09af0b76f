/*
 * Downloads a detail-page JSON, stores it in the IntelligentPagePicStrategy memory maps and
 * returns it to Cocos when a callbackId is set. On a failed request run skips parseResponse. Only
 * the {"retCode":500,"retMsg":"failed"} JSON is then sent back, and nothing is stored.
 */
package unnamed;

import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.IntelligentPagePicStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页获取json
 */
public final class DetailJsonTask extends JsonRequestTask {

    public DetailJsonTask(String requestKey, String url, String callbackId) {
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
            errorJson.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        //requestKey不为null的时候，按mediaId把json放到内存里边
        //requestKey为null的时候，按url存完整的详情json
        if(requestKey != null){
            IntelligentPagePicStrategy.putSimpleDetailJsonToHMByMediaId(requestKey, json);
        }else {
            IntelligentPagePicStrategy.putTotalDetailJsonToHMByMediaId(url, json);
        }
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {
        // With a null callbackId the task only fills the memory map; the reply, or the error JSON,
        // is not delivered anywhere.
        if(callbackId != null){
            ImageDownloadHandler.returnCallbackToCocos(json,callbackId);
        }
    }

    @Override
    protected void onParsed(String json, String requestKey, String url) {

    }
}

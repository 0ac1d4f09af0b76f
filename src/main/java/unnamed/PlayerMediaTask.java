/*
 * Fetches media JSON for the player, stores it in the same detail memory maps as DetailJsonTask
 * and hands it to the current FunVideoPlayerActivity.
 */
package unnamed;

import com.milavia.tv.player.FunVideoPlayerActivity;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.IntelligentPagePicStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页获取media
 */
public final class PlayerMediaTask extends JsonRequestTask {

    public PlayerMediaTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // On failure this JSON skips parseResponse, so nothing is stored, but onResult still hands
        // it to the player as media JSON.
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

    /**
     * callbackId is not checked; every run, successful or not, ends with setMediaJson on the
     * current player instance.
     */
    @Override
    protected void onResult(String json, String callbackId) {
        //存储媒体json
        FunVideoPlayerActivity.getPlayerInstance().setMediaJson(json);
    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }
}

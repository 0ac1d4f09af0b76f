/*
 * Fetches the server time and reduces the reply to its "time" field before onResult. A non-empty
 * callbackId returns that value to Cocos, an empty one broadcasts it, and a null one drops it.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;

/**
 * 服务器时间
 */
public final class ServerTimeTask extends JsonRequestTask {

    public ServerTimeTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // run skips parseResponse on failure, so "0" itself reaches onResult in place of a time.
        return "0";
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        JSONObject jsonObject = null;
        try {
            // A body fastjson cannot parse is caught here and yields "", as does a null result; a
            // missing "time" field gives null from getString.
            jsonObject = JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            String serverTime = jsonObject.getString("time");
            return serverTime;
        }
        return "";
    }

    @Override
    protected void onResult(String json, String callbackId) {
        if(callbackId != null){
            if(!"".equals(callbackId)){
                ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
            }else {
                // The broadcast carries the RequestTags.serverTimeTag action and the value in the
                // "server_time" extra; it is skipped when isBlank reports the value blank.
                if(!DiskBasedCache.isBlank(json)){
                    //发送广播
                    Intent intent = new Intent();
                    intent.setAction(RequestTags.serverTimeTag);
                    intent.putExtra("server_time", json);
                    FunApplication.getInstance().sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }
}

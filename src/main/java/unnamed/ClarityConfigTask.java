/*
 * Fetches a settings JSON and passes each key of items.defaultClarity to
 * ConstantUtil.setDefaultClarity. parseResponse returns null and the callbacks are empty, so
 * nothing is returned to a caller.
 */
package unnamed;

import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.HttpRequest;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求清晰度设置
 */

public final class ClarityConfigTask extends JsonRequestTask {

    public ClarityConfigTask(String requestKey, String url, String callbackId) {
        // Only url reaches the base class; requestKey and callbackId are dropped. Because
        // errorResponse returns null, a failed request ends run before onResult.
        super(null, url, null);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        //获取默认清晰度
        try {
            JSONObject jsonObj = new JSONObject(json);
            // getJSONObject throws when items or defaultClarity is missing, so the catch leaves
            // setDefaultClarity uncalled.
            JSONObject itemsObj = jsonObj.getJSONObject("items");
            JSONObject clarityObj = itemsObj.getJSONObject("defaultClarity");
            Iterator iterator = clarityObj.keys();
            while (iterator != null && iterator.hasNext()){
                String clarity = iterator.next().toString();
                ConstantUtil.setDefaultClarity(clarity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResult(String json, String callbackId) {

    }

    @Override
    protected void onParsed(String json, String requestKey, String url) {

    }
}

/*
 * Checks the pay state and reports to Cocos only when a VIP state arrives or the query fails. All
 * logic is in onResult, which acts only with a callbackId and while the stop flag is unset. It
 * sets that flag itself once a valid or vipFree state arrives. parseResponse passes the reply
 * through unchanged.
 */
package unnamed;

import com.milavia.tv.utils.report.ReportUtil;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态
 */
public final class PayStateTask extends JsonRequestTask {
    /**请求的url*/
    private String requestUrl = null;

    /**
     * @param requestKey 请求的key，唯一标识
     * @param url 请求的url
     * @param callbackId 回调id
     */
    public PayStateTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
        // The base class keeps url private, so this copy is what the JSON error report names.
        this.requestUrl = url;
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // Since run skips parseResponse on failure, this JSON goes straight to onResult, whose
        // "500" branch forwards it to Cocos.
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
        return json;
    }

    @Override
    protected void onResult(String result, String callbackId) {
        if (callbackId != null && !ConstantUtil.isStopCheckPayState()){
            try {
                JSONObject responseObj = new JSONObject(result);
                //retCode可能是字符串也可能是数字
                String retCode = responseObj.get("retCode").toString();
                if ("200".equals(retCode)){
                    //判断是否VIP了
                    Object payState = responseObj.get("payState");
                    // A 200 reply with any other payState sends no callback and leaves the stop
                    // flag unset.
                    if ("valid".equals(payState) || "vipFree".equals(payState)) {
                        //已是VIP，停止定时查询
                        ConstantUtil.setStopCheckPayState(true);
                        //把结果回调给Cocos
                        JSONObject jsonObject = new JSONObject();
                        // The whole reply is nested under "status", e.g.
                        // {"status":{"retCode":200,"payState":"valid"}}.
                        jsonObject.put("status", responseObj);
                        ImageDownloadHandler.returnCallbackToCocos(jsonObject.toString(), callbackId);
                        //清除详情页的缓存
                        ConstantUtil.clearDetailPageHM();
                        ConstantUtil.clearTotalDetailPageHM();
                    }
                }else if("500".equals(retCode)){
                    //查询失败也回调给Cocos
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", responseObj);
                    ImageDownloadHandler.returnCallbackToCocos(jsonObject.toString(), callbackId);
                }
            } catch (JSONException e) {
                // Reached for a non-JSON body or a missing retCode or payState, since org.json get
                // throws for absent keys.
                e.printStackTrace();
                DownloadErrorReport errorReport = new DownloadErrorReport("0", requestUrl, System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
                ReportUtil.doResDownloadReport(AppContext2.getInstance(), errorReport);
            }
        }
    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }
}

/*
 * Sends a login request and, when the unwrapped reply has status 200, turns it into cached account
 * state. On success it sets the stop-login-check flag, saves the AccountInfo, starts a VIP-info or
 * balance download, clears the detail-page caches and starts the download loop alarm. All of this
 * happens in parseResponse. onResult and onParsed are empty, so no reply reaches a caller from
 * here.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.milavia.tv.utils.report.UploadUmengReport;
import com.telvelio.dataManager.AccountInfo;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadAlarmManager;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户登陆
 */
public final class AccountLoginTask extends JsonRequestTask {
    /**回调id*/
    private String callbackId = null;

    /**
     * @param requestKey 请求的key，唯一标识请求
     * @param url 请求的url
     * @param callbackId 回调id
     */
    public AccountLoginTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
        // The base class keeps its callbackId private, so this copy is what parseResponse hands to
        // the follow-up VIP or balance download.
        this.callbackId = callbackId;
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // Used only when requestJson returns null. run passes this straight to onResult without
        // calling parseResponse, so a failed login caches nothing.
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("status", 500);
            errorJson.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        //返回的json带个undefi头，处理下
        if(json.startsWith("undefi")){
            // Drops the first ten characters and the last one, keeping only what sits between a
            // ten-character prefix and one trailing character. Any JSONException from parsing, or
            // from a missing status, lands in the catch below and skips every login step.
            String finalJson = json.substring(10, json.length()-1);
            try {
                JSONObject jsonObject = new JSONObject(finalJson);
                int status = jsonObject.getInt("status");
                if (status == 200){//登陆成功
                    //登陆成功了就停止定时请求登陆（如果有的话）
                    ConstantUtil.setStopCheckLoginState(true);
                    //处理用户信息，缓存起来
                    AccountInfo accountInfo = JSON.parseObject(finalJson, AccountInfo.class);
                    DiskBasedCache.saveAccount(accountInfo);
                    //加载用户的VIP信息或余额
                    if("-1".equals(requestKey)){
                        String accountVIPUrl = String.format(HttpUrl.getAccountVIPInfoUrl(),
                                accountInfo.getMsg().getAccount_id(), accountInfo.getMsg().getSso_token());
                        DownloadJson.getAccountVIPInfo(accountVIPUrl, callbackId);
                    }else {
                        String[] strings = DiskBasedCache.getAccountCredentials();
                        DownloadJson.getAccountBalance(requestKey, String.format(HttpUrl.getCheckAccountBalanceUrl(),
                                strings[0], requestKey, strings[1]), callbackId);
                    }
                    //清除详情页的缓存
                    ConstantUtil.clearDetailPageHM();
                    ConstantUtil.clearTotalDetailPageHM();
                    FuntvSharedPreferences.getInstance().saveStatetoSharePreference("NoShowSyncDialog", false);
                    //登陆埋点
                    UploadUmengReport.reportPayLogin();
                    DownloadAlarmManager.startDownloadLoopAlarm();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the original prefixed string, not the unwrapped one.
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {

    }

    @Override
    protected void onParsed(String json, String requestKey, String url) {

    }
}

/*
 * Fetches account-balance JSON and, when it parses into AccountBalanceEntity, turns it into a
 * reply carrying the raw balance, the path of a freshly generated pay QR image and the VIP picture
 * path. parseResponse records the loop URL in ConstantUtil, and onResult later uses that same
 * value as a gate: a reply goes back to Cocos only if a callback id exists and a loop URL has been
 * set. On a parse failure an error report is sent and the raw JSON is passed through unchanged.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.milavia.tv.utils.report.ReportUtil;
import com.telvelio.dataManager.AccountBalanceEntity;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.UriTo2D;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class BalanceTask extends JsonRequestTask {

    public BalanceTask(String requestId, String requestUrl, String callbackId) {
        super(requestId, requestUrl, callbackId);
    }

	@Override
	protected final String requestJson(String url) {
		return HttpRequest.getJsonFormUrl(url, 1);
	}

	@Override
	protected final String errorResponse(String callbackId, String requestKey){
        // Both arguments are ignored, so every failure yields the same object with status 500 and
        // retMsg "failed".
        JSONObject tt = new JSONObject();
        try {
            tt.put("status", 500);
            tt.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tt.toString();
	}

	@Override
	protected final String parseResponse(String url, String requestId, String json) {
        AccountBalanceEntity msg = null;

        try {
            // A parse exception leaves msg null, so after the error report the method falls
            // through to returning the raw json.
            msg = JSON.parseObject(json, AccountBalanceEntity.class);
        } catch(Exception e) {
            e.printStackTrace();
            DownloadErrorReport report = new DownloadErrorReport("0", url,  System.currentTimeMillis(), "0", "0", "error json", "-1", "1");

            ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
        }

        if (msg != null) {
            ConstantUtil.setLoopUrl(msg.getMsg().getLpurl());
            // The QR payload is rpurl with the request id as mediaid and the cached SSO token
            // appended as query parameters, joined by plain concatenation without URL escaping.
            String loopUrl = msg.getMsg().getRpurl() + "?mediaid=" + requestId + "&sso_token=" + DiskBasedCache.getSsoToken();
            String  payQrCodePath = UriTo2D.generate2Dmap(loopUrl, "payqrcode.png", 624, 624, 14);
            int vipTag = ConstantUtil.getVipTag();
            String  getVipPicPathName = ImageDownloadHandler.getVipPicPathName(vipTag);
            File file = new File(getVipPicPathName);
            // Polls every 100 ms until the VIP picture exists, for at most VIP_PIC_WAIT_MS. An
            // interrupt is logged and ends the wait.
            long waitEnd = System.currentTimeMillis() + ImageDownloadHandler.VIP_PIC_WAIT_MS;
            while(!file.exists() && System.currentTimeMillis() < waitEnd){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here for code further up the thread to see.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            JSONObject object = new JSONObject();
            try {
                // The balance is re-parsed with org.json; if that throws, the other three puts are
                // skipped and the reply is just {}.
                object.put("balance", new JSONObject(json));
                object.put("savePath", payQrCodePath);
                object.put("vipPath", getVipPicPathName);
                object.put("login", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        } else {
            return json;
        }
	}

    @Override
    protected final void onParsed(String json, String requestKey, String url){
    }

	@Override
	protected final void onResult(String json, String callbackId) {
		if (callbackId != null && ConstantUtil.getsLoopUrl() != null) {
            ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
		}
	}
}

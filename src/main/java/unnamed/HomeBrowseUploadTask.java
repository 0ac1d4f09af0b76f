/*
 * Uploads today's browse history to a server URL and, once the server answers with retCode "200",
 * deletes the old browse history locally. uploadBrowseHistory starts the upload through
 * DownloadJson only when the network is available. requestJson builds and posts the body, and
 * parseResponse handles the reply. Every callback returns null or does nothing, so no result
 * reaches a caller.
 */
package unnamed;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.utils.DeviceUtil;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeBrowseUploadTask extends JsonRequestTask {
    private static String buildBrowseJson() {
        JSONArray browseHistory;
        JSONObject payload = new JSONObject();
        try {
            // The MAC address has its colons removed, so 00:11:22:33:44:55 becomes 001122334455,
            // and today's history is read for that key.
            browseHistory = DiskBasedCache.getTodayBrowseHistory(DeviceInfoUtil.getMacAddress(null).replace(":", ""));
            payload.put("indexMedia", browseHistory);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return payload.toString();
    }

    public HomeBrowseUploadTask(String url) {
        super(null, url, null);
    }

    @Override
    protected final String requestJson(String url) {
        StringBuilder sb = new StringBuilder("downloadUrlStr: ");
        sb.append(url);
        String browseJson = buildBrowseJson();
        // A null body means building the JSON failed, and then no request is sent.
        if (browseJson != null) {
            return HttpRequest.postJsonFormUrl(url, browseJson);
        }
        return null;
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected final String parseResponse(String url, String requestKey, String json) {
        try {
            JSONObject response = new JSONObject(json);
            StringBuilder sb = new StringBuilder("retCode: ");
            sb.append(response.getString("retCode"));
            if (!"200".equals(response.getString("retCode"))) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // This runs only after a parsed "200" retCode; any other code or a malformed reply keeps
        // the old history.
        DiskBasedCache.deleteOldBrowseHistory();
        return null;
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

    @Override
    protected final void onResult(String json, String callbackId) {
    }

    public static void uploadBrowseHistory() {
        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            DownloadJson.uploadHomeBrowseHistory();
        }
    }
}

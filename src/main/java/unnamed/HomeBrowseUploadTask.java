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
    /**
     * Wraps today's browse rows as {"indexMedia": [...]}. The rows are looked up by the MAC with
     * colons removed, so "00:11:22:33:44:55" becomes "001122334455". Returns null on
     * JSONException.
     */
    private static String buildBrowseJson() {
        JSONArray jSONArray;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONArray = DiskBasedCache.getTodayBrowseHistory(DeviceInfoUtil.getMacAddress(null).replace(":", ""));
            jSONObject.put("indexMedia", jSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jSONObject.toString();
    }

    public HomeBrowseUploadTask(String str) {
        super(null, str, null);
    }

    @Override
    protected final String requestJson(String str) {
        StringBuilder sb = new StringBuilder("downloadUrlStr: ");
        sb.append(str);
        String buildBrowseJson = buildBrowseJson();
        // Without a payload, no request is sent and null is returned.
        if (buildBrowseJson != null) {
            return HttpRequest.postJsonFormUrl(str, buildBrowseJson);
        }
        return null;
    }

    @Override
    protected final String errorResponse(String str, String str1) {
        return null;
    }

    @Override
    protected final String parseResponse(String str, String str1, String str2) {
        try {
            JSONObject jSONObject = new JSONObject(str2);
            StringBuilder sb = new StringBuilder("retCode: ");
            sb.append(jSONObject.getString("retCode"));
            if (!"200".equals(jSONObject.getString("retCode"))) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Old browse rows are deleted after the server answers retCode "200".
        DiskBasedCache.deleteOldBrowseHistory();
        return null;
    }

    @Override
    protected final void onParsed(String str, String str1, String str2) {
    }

    @Override
    protected final void onResult(String str, String str1) {
    }

    /**
     * Skips the upload when there is no network.
     */
    public static void uploadBrowseHistory() {
        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            DownloadJson.uploadHomeBrowseHistory();
        }
    }
}

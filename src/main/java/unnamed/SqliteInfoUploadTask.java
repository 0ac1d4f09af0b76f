/*
 * Sends locally unsynced records to the server and, on a "200" reply, tells each local store that
 * its upload succeeded. uploadIfPending runs UploadCompleteRunnable through the application's
 * executeTask when a user id is set. That runnable merges local records and calls
 * uploadSqliteInfo, which starts the upload through DownloadJson only when the network is
 * available. requestJson posts the JSON payload, and parseResponse applies the reply.
 */
package unnamed;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.utils.DeviceUtil;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SqliteInfoUploadTask extends JsonRequestTask {
    private String payloadCache = null;

    /**
     * Each store is queried by the device MAC address with its colons removed. A JSONException
     * keeps the keys already put, and that partial payload is still returned.
     */
    private static String buildFullPayload() {
        JSONObject payload = new JSONObject();
        try {
            String macAddress = DeviceInfoUtil.getMacAddress(null).replace(":", "");
            JSONArray unsyncedHistory = FunHistoryDao.queryUnsyncedHistory(macAddress);
            JSONArray unsyncedFavoritesJson = DiskBasedCache.getUnsyncedFavorites(macAddress);
            JSONArray unsyncedItems = SpecialDao.getUnsyncedItems(macAddress);
            JSONArray unsyncedRecords = RetrievalHistoryDb.getUnsyncedRecords(macAddress);
            JSONArray pendingUploads = RequestQueue.getPendingUploads();
            JSONArray appHistoryForUpload = LocalAppsHelper.getAppHistoryForUpload(macAddress);
            payload.put("playHistory", unsyncedHistory);
            payload.put("mediaFavorite", unsyncedFavoritesJson);
            payload.put("specialFavorite", unsyncedItems);
            payload.put("retrievalHistory", unsyncedRecords);
            payload.put("apkHistory", appHistoryForUpload);
            payload.put("searchHistory", pendingUploads);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    private static String buildPlayPayload() {
        JSONObject payload = new JSONObject();
        try {
            String macAddress = DeviceInfoUtil.getMacAddress(null).replace(":", "");
            JSONArray unsyncedHistory = FunHistoryDao.queryUnsyncedHistory(macAddress);
            payload.put("playHistory", unsyncedHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

    public static void uploadIfPending() {
        // An empty user id skips both the merge and the upload.
        if (FunHistoryDao.getUserId().length() != 0) {
            FunApplication.getInstance().executeTask(new UploadCompleteRunnable());
        }
    }

    public static void uploadSqliteInfo() {
        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            DownloadJson.uploadSqliteInfoToRemote();
        }
    }

    public SqliteInfoUploadTask(String requestKey, String url, String callbackId) {
        // requestKey and callbackId are not passed on; the base class gets nulls for both.
        super(null, url, null);
        this.payloadCache = null;
    }

    @Override
    protected final String requestJson(String url) {
        // payloadCache stays null after construction, so the body posted here comes from
        // buildFullPayload.
        return HttpRequest.postJsonFormUrl(url, this.payloadCache == null ? buildFullPayload() : buildPlayPayload());
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected final String parseResponse(String url, String requestKey, String json) {
        try {
            if (!"200".equals(new JSONObject(json).getString("retCode"))) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // These cleanups run in turn, and only after a parsed "200" retCode. A non-200 code or a
        // malformed reply leaves every store's pending records in place.
        FunHistoryDao.purgeDeletedHistory();
        DiskBasedCache.commitFavoriteSync();
        SpecialDao.purgeDeleted();
        RetrievalHistoryDb.purgeDeleted();
        RequestQueue.markAllUploaded();
        LocalAppsHelper.onAppHistoryUploadSuccess();
        return null;
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

    @Override
    protected final void onResult(String json, String callbackId) {
    }
}

package unnamed;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.utils.DeviceUtil;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.HttpUrl;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls the account's synced user data from the server, merges it into the local tables, then asks
 * the home page to refresh.
 */
public final class RemoteDataDownloadTask extends JsonRequestTask {
    public RemoteDataDownloadTask(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    /**
     * Upserts each play-history entry. The try wraps the whole loop, so a JSONException on one
     * element stops it: earlier entries stay imported and later ones are skipped. The other import
     * helpers below follow the same rule.
     */
    private static void importPlayHistory(JSONArray jSONArray) {
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                FunHistoryDao.upsertFromJson(jSONArray.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importRetrievalHistory(JSONArray jSONArray) {
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                RetrievalHistoryDb.upsertFromJson(jSONArray.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importMediaFavorites(JSONArray jSONArray) {
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                DiskBasedCache.mergeFavorite(jSONArray.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importSpecialFavorites(JSONArray jSONArray) {
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                SpecialDao.saveFromJson(jSONArray.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importApkHistory(JSONArray jSONArray) {
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                LocalAppsHelper.onSingleAppOperationDownloaded(jSONArray.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String requestJson(String str) {
        return HttpRequest.getJsonFormUrl(str, 1);
    }

    @Override
    protected final String errorResponse(String str, String str2) {
        return null;
    }

    @Override
    protected final String parseResponse(String str, String str1, String str2) {
        try {
            JSONObject jSONObject = new JSONObject(str2);
            // getString throws if retCode is missing. That is caught below, and nothing is
            // imported.
            String retCodeStr = jSONObject.getString("retCode");
            if ("200".equals(retCodeStr)) {
                // The server's ts is stored here and sent back as the ts parameter on the next
                // startDownload.
                FuntvSharedPreferences.getInstance().saveTimetoSharePreference("downloadTime", jSONObject.getLong("ts"));
                JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                // All five arrays must be present. getJSONArray throws on a missing key, which
                // skips every import and the refresh, although ts has already been saved above.
                JSONArray jSONArray2 = jSONObject2.getJSONArray("playHistory");
                JSONArray jSONArray3 = jSONObject2.getJSONArray("apkHistory");
                JSONArray jSONArray4 = jSONObject2.getJSONArray("mediaFavorite");
                JSONArray jSONArray5 = jSONObject2.getJSONArray("retrievalHistory");
                JSONArray jSONArray6 = jSONObject2.getJSONArray("specialFavorite");
                if (jSONArray2.length() > 0) {
                    importPlayHistory(jSONArray2);
                }
                if (jSONArray3.length() > 0) {
                    importApkHistory(jSONArray3);
                }
                if (jSONArray4.length() > 0) {
                    importMediaFavorites(jSONArray4);
                }
                if (jSONArray5.length() > 0) {
                    importRetrievalHistory(jSONArray5);
                }
                if (jSONArray6.length() > 0) {
                    importSpecialFavorites(jSONArray6);
                }
                // The refresh is posted only after every import has run, and only on retCode
                // "200".
                Cocos2dxHelper.runOnGLThread(new RefreshHomePageRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onParsed(String str, String str1, String str2) {
    }

    @Override
    protected final void onResult(String str, String str1) {
    }

    /**
     * Does nothing without a network or without a stored account id.
     */
    public static void startDownload() {
        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            String currentId = DiskBasedCache.getAccountId();
            if (currentId != null) {
                StringBuilder downloadUrl = new StringBuilder();
                downloadUrl.append(HttpUrl.getDownloadUrl());
                downloadUrl.append("?");
                downloadUrl.append("user_id=");
                downloadUrl.append(currentId);
                long downloadTime = FuntvSharedPreferences.getInstance().getTimeFromSharePreference("downloadTime");
                // With a stored download time of 0, only user_id is sent. Otherwise ts and "_" are
                // added, e.g. "?user_id=42&ts=1500&_=1501". "_" carries the current time, so each
                // such URL differs.
                if (0 != downloadTime) {
                    downloadUrl.append("&ts=");
                    downloadUrl.append(downloadTime);
                    downloadUrl.append("&_=");
                    downloadUrl.append(System.currentTimeMillis());
                }
                DownloadJson.downloadRemoteInfoToLocalDb(null, downloadUrl.toString(), null);
            }
        }
    }
}

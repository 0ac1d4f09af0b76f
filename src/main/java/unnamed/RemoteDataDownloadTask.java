/*
 * Pulls the user's remote play, app, media-favorite, retrieval and special-favorite records and
 * merges them into the local stores. startDownload builds the request URL and hands it to
 * DownloadJson, and requestJson fetches it. parseResponse records the server timestamp, feeds each
 * non-empty array to a per-record import helper, and then schedules a home-page refresh on the GL
 * thread. The stored downloadTime links one run to the next: each reply saves a new value, and the
 * next URL sends it back.
 */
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

public final class RemoteDataDownloadTask extends JsonRequestTask {
    public RemoteDataDownloadTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
    }

    /**
     * Imports records one at a time. A JSONException stops the loop, which keeps the records
     * already upserted and skips the rest. The four import helpers below follow the same pattern,
     * each with its own store.
     */
    private static void importPlayHistory(JSONArray playHistory) {
        try {
            int i = 0;
            while (i < playHistory.length()) {
                FunHistoryDao.upsertFromJson(playHistory.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importRetrievalHistory(JSONArray retrievalHistory) {
        try {
            int i = 0;
            while (i < retrievalHistory.length()) {
                RetrievalHistoryDb.upsertFromJson(retrievalHistory.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importMediaFavorites(JSONArray mediaFavorites) {
        try {
            int i = 0;
            while (i < mediaFavorites.length()) {
                DiskBasedCache.mergeFavorite(mediaFavorites.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importSpecialFavorites(JSONArray specialFavorites) {
        try {
            int i = 0;
            while (i < specialFavorites.length()) {
                SpecialDao.saveFromJson(specialFavorites.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void importApkHistory(JSONArray apkHistory) {
        try {
            int i = 0;
            while (i < apkHistory.length()) {
                LocalAppsHelper.onSingleAppOperationDownloaded(apkHistory.getJSONObject(i));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String requestJson(String url) {
        // Sends a GET through HttpRequest; the returned string reaches parseResponse as json.
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected final String parseResponse(String url, String requestKey, String json) {
        try {
            JSONObject response = new JSONObject(json);
            String retCodeStr = response.getString("retCode");
            if ("200".equals(retCodeStr)) {
                // The ts value is saved before the data arrays are read, so a later JSONException
                // still leaves it stored while every import is skipped.
                FuntvSharedPreferences.getInstance().saveTimetoSharePreference("downloadTime", response.getLong("ts"));
                JSONObject data = response.getJSONObject("data");
                // All five arrays are fetched before any import, so a reply missing any one key
                // imports nothing.
                JSONArray playHistory = data.getJSONArray("playHistory");
                JSONArray apkHistory = data.getJSONArray("apkHistory");
                JSONArray mediaFavorites = data.getJSONArray("mediaFavorite");
                JSONArray retrievalHistory = data.getJSONArray("retrievalHistory");
                JSONArray specialFavorites = data.getJSONArray("specialFavorite");
                if (playHistory.length() > 0) {
                    importPlayHistory(playHistory);
                }
                if (apkHistory.length() > 0) {
                    importApkHistory(apkHistory);
                }
                if (mediaFavorites.length() > 0) {
                    importMediaFavorites(mediaFavorites);
                }
                if (retrievalHistory.length() > 0) {
                    importRetrievalHistory(retrievalHistory);
                }
                if (specialFavorites.length() > 0) {
                    importSpecialFavorites(specialFavorites);
                }
                // The refresh is queued only after the imports above return, and only on a "200"
                // reply.
                Cocos2dxHelper.runOnGLThread(new RefreshHomePageRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

    @Override
    protected final void onResult(String json, String callbackId) {
    }

    public static void startDownload() {
        // When offline, the method returns without making a request.
        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            String currentId = DiskBasedCache.getAccountId();
            // Without an account id, nothing is requested.
            if (currentId != null) {
                StringBuilder downloadUrl = new StringBuilder();
                downloadUrl.append(HttpUrl.getDownloadUrl());
                downloadUrl.append("?");
                downloadUrl.append("user_id=");
                downloadUrl.append(currentId);
                long downloadTime = FuntvSharedPreferences.getInstance().getTimeFromSharePreference("downloadTime");
                // On the first run the stored time is 0, and the URL is just base?user_id=ID.
                // Later, with id 42 and stored time 1000, it becomes base?user_id=42&ts=1000&_=
                // followed by the current milliseconds.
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

/*
 * Fetches app-store column data over HTTP, caches every listed app by package name, and sends the
 * results to the Cocos2d-x JavaScript layer as script strings. Requests are built as RequestParams
 * and run on LoadJsonAsyncTask's shared executor, and the static on...Success and
 * onGetMarketSwitch methods parse response bodies. A Handler repeats the column fetch every six
 * hours, and each successful column load rebuilds sColumnInfoMap. The merging of installed apps,
 * downloads and upgrade checks reads that map, so store data is only found there after a
 * successful load. Every script is posted to the GL thread through javaCallJs.
 */
package com.milavia.launcher.appstore;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.apps.AppInfo;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.utils.FileUtil;
import com.milavia.launcher.utils.LoadJsonAsyncTask;
import com.milavia.launcher.utils.LoadNetworkIconAsyncTask;
import com.milavia.tv.utils.DeviceInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.PackageUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import tv.fun.launcher.download.ApkDownload;

public final class AppStoreManager {
    static final String TAG = AppStoreManager.class.getSimpleName();

    /**
     * Request kinds carried in RequestParams.msg so one loader task type can serve every request.
     */
    public static final int MSG_GET_COLUMN_INFOS = 1;
    public static final int MSG_GET_UPDATE_INFOS = 2;
    public static final int MSG_GET_MARKET_SWITCH = 3;

    public static final String HOST_URL = "http://api.appstore.example";

    public static final String RET_CODE = "retCode";
    public static final int RET_CODE_SUCCESS = 200;

    public static final String NAME_NAME = "name";
    public static final String NAME_SIZE = "size";

    private static final String NAME_COLUMN_INFOS = "columnInfos";
    private static final String NAME_PERMISSION = "permission";
    private static final String NAME_DATE = "date";
    private static final String NAME_DISPLAY = "display";
    private static final String NAME_APP_INFOS = "appInfos";
    private static final String NAME_PACKAGE = "packageName";
    private static final String NAME_FOUND = "found";
    private static final String NAME_ICON_PATH = "iconPath";
    private static final String NAME_STATE = "downloadState";
    private static final String NAME_ID = "id";
    private static final String NAME_VERSION_CODE = "versionCode";
    private static final String NAME_VERSION_NAME = "versionName";

    /**
     * Six hours in milliseconds: 1000 * 60 * 60 * 6 = 21,600,000, which fits in an int before
     * widening.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 60 * 6;

    /**
     * Keyed by packageName. The values are the store JSONObjects themselves, so code that puts
     * fields into a returned object (permission, date) changes the cached entry too.
     */
    static Map<String, JSONObject> sColumnInfoMap = new HashMap<String, JSONObject>();
    static Object sColumnInfoLock = new Object();

    public static class RequestParams {
        public int msg;
        public String url;
        public String jsonParams;
    }

    /**
     * The first column fetch runs after one second. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    public static void initUpdateTimer() {
        new TimerHander().sendEmptyMessageDelayed(0, 1000);
    }

    static class TimerHander extends Handler {
        @Override public void handleMessage(Message msg) {
            asyncLoadColumnInfos();
            // Each handled message schedules the next, so calling initUpdateTimer twice starts two
            // independent six-hour cycles.
            sendEmptyMessageDelayed(0, UPDATE_INTERVAL);
            super.handleMessage(msg);
        }
    }

    public static void getColumnInfos() {
        asyncLoadColumnInfos();
    }

    public static void asyncLoadColumnInfos() {
        RequestParams tParams = new RequestParams();
        tParams.msg = MSG_GET_COLUMN_INFOS;
        tParams.url = HOST_URL + "/meedo-service/meedo/v1/api/getChannels?num="
                + DeviceInfoUtil.getChannelNumber();
        new LoadJsonAsyncTask().executeOnExecutor(LoadJsonAsyncTask.sExecutorService,
                tParams);
    }

    public static void getMarketSwitch() {
        RequestParams tParams = new RequestParams();
        tParams.msg = MSG_GET_MARKET_SWITCH;
        tParams.url = HOST_URL + "/meedo-admin/qudaoConf-api/index?"
                + "qudao=" + DeviceInfoUtil.getChannelNumber()
                + "&version=" + DeviceInfoUtil.getAppVersionName();
        new LoadJsonAsyncTask().executeOnExecutor(LoadJsonAsyncTask.sExecutorService,
                tParams);
    }

    /**
     * Returns true only when retCode is 200. Any other code leaves the cache, the JavaScript side
     * and auto-upgrade untouched.
     */
    public static boolean onGetColumnInfosSuccess(String response) {
        boolean ret = false;
        JSONObject columnInfos = JSON.parseObject(response);
        int retCode = columnInfos.getIntValue(RET_CODE);
        if (retCode == RET_CODE_SUCCESS) {
            JSONArray appInfos = new JSONArray();
            // initLocalApps
            String callback = String.format("launcher.getAppManager().initLocalInfos(%s)",
                    JSON.toJSONString(LocalAppsHelper.getAppsWithSelection(new String[] {
                                    "package_name", "version_code",
                                    "version_name"}, null, null, "last_open DESC"),
                            SerializerFeature.BrowserCompatible));
            javaCallJs(callback);

            JSONArray jsonArray = columnInfos.getJSONArray(NAME_COLUMN_INFOS);
            for (int i = 0; i < jsonArray.size(); i++) {
                // only columns whose display == 0 are passed on
                if (jsonArray.getJSONObject(i).getIntValue(NAME_DISPLAY) == 0) {
                    appInfos.add(jsonArray.getJSONObject(i));
                }
            }
            String str = JSON.toJSONString(JSON.parseArray(appInfos.toString()), SerializerFeature.BrowserCompatible);
            javaCallJs(String.format("appStoreLoadingCbStatic.getColumnInfosCallback(%s);", str));
            // The cache is built from every column, including those hidden from the callback above
            // because display is not 0.
            reloadColumnInfos(jsonArray);
            LocalAppsHelper.updateLocalAppsPermission(sColumnInfoMap);
            // start auto upgrade if it has not been launched yet
            if (!UpgradeManager.isAutoUpgradeLaunched()) {
                FunApplication.getInstance().executeTask(new UpgradeManager.AutoUpgrade());
            }
            ret = true;
        }
        return ret;
    }

    /**
     * A null or empty array leaves the previous cache in place instead of clearing it. A package
     * listed in several columns keeps the entry from the last column scanned. For example, if
     * column 0 and column 2 both hold package p, column 2's object wins.
     */
    public static void reloadColumnInfos(final JSONArray columnInfos) {
        int size = 0;
        if (columnInfos != null && (size = columnInfos.size()) > 0 ) {
            synchronized (sColumnInfoLock) {
                sColumnInfoMap.clear();
                for (int i = 0; i < size; i++) {
                    JSONArray infos = columnInfos.getJSONObject(i).getJSONArray(NAME_APP_INFOS);
                    int appSize = infos.size();
                    for (int j = 0; j < appSize; j++) {
                        JSONObject tAppInfo = infos.getJSONObject(j);
                        sColumnInfoMap.put(tAppInfo.getString(NAME_PACKAGE), tAppInfo);
                    }
                }
            }
        }
    }

    public static JSONObject getCacheAppInfo(String name) {
        synchronized (sColumnInfoLock) {
            return sColumnInfoMap.get(name);
        }
    }

    /**
     * Builds the merged local list under sColumnInfoLock on the shared executor, then reports it
     * with updateCell as the script's second argument.
     */
    public static void getLocalAppsInfo(final boolean updateCell) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void... params) {
                String ret = null;
                synchronized (sColumnInfoLock) {
                    if (sColumnInfoMap != null) {
                        ret = updateLocalAppsWithCache();
                    }
                }
                // ret is a JSON array string; parsing it back lets BrowserCompatible escaping be
                // applied before it is embedded.
                String callback = String.format("onLoadLocalAppsInfosSuccess(%s, %b);",
                        JSON.toJSONString(JSONArray.parseArray(ret), SerializerFeature.BrowserCompatible),
                        updateCell);
                javaCallJs(callback);
                initLocalInfos();
                return null;
            }
        }.executeOnExecutor(LoadJsonAsyncTask.sExecutorService);
    }

    static void initLocalInfos() {
        // initLocalApps
        String callback = String.format("launcher.getAppManager().initLocalInfos(%s)",
                JSON.toJSONString(LocalAppsHelper.getAppsWithSelection(new String[] {
                                "package_name", "version_code",
                                "version_name"}, null, null, "last_open DESC"),
                        SerializerFeature.BrowserCompatible));
        javaCallJs(callback);
    }

    /**
     * Reads sColumnInfoMap without locking, so callers hold sColumnInfoLock, as getLocalAppsInfo
     * does. Installed apps known to the store become the cached store object, marked permission
     * true and given the local date. Other installed apps get a copy padded with blank store
     * fields and marked permission false.
     */
    static String updateLocalAppsWithCache() {
        JSONArray localApps = LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL);
        JSONArray newLocalApps = new JSONArray();
        String pkgName = null;
        int localAppSize = localApps.size();
        for (int i = 0; i < localAppSize; i++) {
            JSONObject tLocalInfo = localApps.getJSONObject(i);
            pkgName = tLocalInfo.getString("packageName");
            if (sColumnInfoMap.containsKey(pkgName)) {

                JSONObject columnInfo = sColumnInfoMap.get(pkgName);
                columnInfo.put(NAME_PERMISSION, true);
                columnInfo.put(NAME_DATE, tLocalInfo.getLong(NAME_DATE));
                newLocalApps.add(columnInfo);
            } else {
                JSONObject forkInfo = createForkInfo(tLocalInfo);
                if (forkInfo != null) {
                    forkInfo.put(NAME_PERMISSION, false);
                    newLocalApps.add(forkInfo);
                }
            }
        }
        JSONArray sortedApps = updateLocalAppsInfo(newLocalApps);
        // An empty JSON array literal is returned when there is no result, so the script always
        // receives an array.
        return sortedApps == null ? "[]" : sortedApps.toJSONString();
    }

    /**
     * Returns white-listed installed apps whose cached store versionCode passes
     * PackageUtil.canUpgrade. The elements are the cached objects themselves, not copies.
     */
    public static JSONArray getUpgradeableApps() {
        JSONArray apps = new JSONArray();
        JSONArray localApps = LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_WHITE_LIST);
        for (int i = 0, size = localApps.size(); i < size; i++) {
            String pkg = localApps.getJSONObject(i).getString(NAME_PACKAGE);
            if (sColumnInfoMap.containsKey(pkg) &&
                    PackageUtil.canUpgrade(pkg, sColumnInfoMap.get(pkg).getIntValue(NAME_VERSION_CODE))) {
                apps.add(sColumnInfoMap.get(pkg));
            }
        }
        return apps;
    }

    /**
     * Gives an empty string for packages not in the cache.
     */
    public static String getAppInfo(String pkg) {
        return (sColumnInfoMap.containsKey(pkg)) ? sColumnInfoMap.get(pkg).toString() : "";
    }

    private static JSONObject createForkInfo(JSONObject localInfo) {
        // Cloned so the blank store fields are added to a copy and not to the local app record.
        JSONObject info = localInfo.clone();

        info.put("publishTime", "");
        info.put("size", "");
        info.put("apkUrl", "");
        info.put("posterUrl", "");
        info.put("downloadCount","");
        info.put("brief", "");
        info.put("developer", "");
        info.put("updateContent","");
        info.put("controllerSupport", "");
        info.put("snapshotsUrls", new JSONArray());
        info.put("category", "[]");

        return info;
    }

    /**
     * Merges app records with the managed download list. Each app takes the state and list
     * position of the first download with the same package, and that download is flagged found.
     * Remaining downloads are added only if their package is in the store cache. For example, apps
     * [A, B] with downloads [B, C] and C cached give A, B (index 0) and C (index 1), then sorted
     * by AppInfo's ordering.
     */
    public static JSONArray updateLocalAppsInfo(final JSONArray localApps) {
        List<AppInfo> array = new ArrayList<AppInfo>();
        JSONArray downloadingApps= ApkDownload.getManagedDownloadsArray();
        for(int index = 0; index < localApps.size(); index++) {
            JSONObject apkInfo = localApps.getJSONObject(index);
            AppInfo appInfo = new AppInfo(apkInfo);
            // getLongValue yields 0 when date is absent, which is the case for download-only
            // entries built below.
            appInfo.date = apkInfo.getLongValue(NAME_DATE);

            for(int index1 = 0; index1 < downloadingApps.size(); index1++) {
                JSONObject downloadInfo = downloadingApps.getJSONObject(index1);
                if(appInfo.packageName.equals(downloadInfo.getString(NAME_PACKAGE))) {
                    appInfo.downloadState = downloadInfo.getIntValue(NAME_STATE);
                    appInfo.downloadIndex = index1;
                    // mark the download as found
                    downloadInfo.put(NAME_FOUND, true);
                    break;
                }
            }
            array.add(appInfo);
        }
        for(int index = 0; index < downloadingApps.size(); index++) {
            JSONObject downloadInfo = downloadingApps.getJSONObject(index);
            // skip downloads already matched to a local app
            if(downloadInfo.containsKey(NAME_FOUND)) {
                continue;
            }
            // getCacheAppInfo takes sColumnInfoLock. Reaching here from updateLocalAppsWithCache
            // already holds it, which works because Java monitors are reentrant.
            JSONObject apkInfo = getCacheAppInfo(downloadInfo.getString(NAME_PACKAGE));
            if(apkInfo != null) {
                apkInfo.put(NAME_PERMISSION, true);
                AppInfo appInfo = new AppInfo(apkInfo);
                appInfo.downloadState = downloadInfo.getIntValue(NAME_STATE);
                appInfo.downloadIndex = index;
                array.add(appInfo);
            }
        }
        Collections.sort(array);

        JSONArray ret = new JSONArray();
        for(AppInfo app : array) {
            ret.add(app.toJSONObject());
        }
        return ret;
    }

    /**
     * On a non-200 code the list is still rebuilt from an empty array, so JavaScript receives only
     * cached apps that have managed downloads.
     */
    public synchronized static boolean onUpdateInfoSuccess(String response) {
        boolean ret = false;
        JSONObject updateInfos = JSON.parseObject(response);
        int retCode = updateInfos.getIntValue(RET_CODE);
        JSONArray appInfos = new JSONArray();
        if (retCode == RET_CODE_SUCCESS) {
            appInfos = updateInfos.getJSONArray(NAME_APP_INFOS);
        }
        JSONArray appInfo = updateLocalAppsInfo(appInfos);
        if (appInfo != null) {
            javaCallJs(String.format("appStoreMainLayer.onLoadLocalAppsInfosSuccess(%s);",
                    JSON.toJSONString(appInfo, SerializerFeature.BrowserCompatible)));
            ret = true;
        }
        return ret;
    }

    public synchronized static void onGetMarketSwitch(String jsonStr) {
        javaCallJs("AppMarketSwitch.onResult("
                + JSON.toJSONString(JSON.parse(jsonStr), SerializerFeature.BrowserCompatible) + ")");
    }

    public static void startDownloadImage(String iconUrl, int type) {
        if (!TextUtils.isEmpty(iconUrl) && !iconUrl.startsWith("http://")
                && !iconUrl.startsWith("https://") && !iconUrl.startsWith("ftp://")) {
            iconUrl = "http://api.appstore.example" + iconUrl;
        }
        File destFile = FileUtil.getImageFileByUrl(iconUrl);
        switch (type) {
            case 1:
                LoadNetworkIconAsyncTask.sExecutorService.execute(
                    new LoadNetworkIconAsyncTask(iconUrl, destFile, type));
                break;
            case 2:
                LoadNetworkIconAsyncTask.sPreloadExecutorService.execute(
                    new LoadNetworkIconAsyncTask(iconUrl, destFile, type));
                break;
            default:
                LoadNetworkIconAsyncTask.sExecutorService.execute(
                    new LoadNetworkIconAsyncTask(iconUrl, destFile, type));
        }
    }

    /**
     * Cocos2dxJavascriptJavaBridge.evalString runs on the GL thread whatever thread calls this,
     * which lets the background tasks above report results.
     */
    public static void javaCallJs(final String callbackStr) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(callbackStr);
            }
        });
    }
}

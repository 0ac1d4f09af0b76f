/*
 * Fetches app store JSON on a background thread and passes the response, by message type, to
 * static AppStoreManager handlers. Column info that parses is cached in appStore/appStore.bat
 * under the app's files directory. When the network is down, the request throws or the response
 * does not parse, that cache is replayed, and if it is also unusable, JavaScript gets a null
 * callback. All handlers run inside doInBackground, not on the UI thread.
 */
package com.milavia.launcher.utils;

import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.appstore.AppStoreManager.RequestParams;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadJsonAsyncTask extends AsyncTask {
    private static final String TAG = "LoadJsonAsyncTask";
    private static final String CACHE_DIR = "appStore";
    private static final String CACHE_NAME = "appStore.bat";

    private RequestParams mJsonParams;

    public static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a RequestParams carrying url, jsonParams and msg. Every path returns
        // true, so the outcome is reported only through the AppStoreManager handlers.
        mJsonParams = (RequestParams)params[0];

        if (DeviceUtil.isNetworkAvailable(FunApplication.getInstance())) {
            try {
                // An exception thrown while handling the response in onRequestSuccess is also
                // caught here, and it sends the same message down the failure path.
                String result = HttpUtil.requestJson(mJsonParams.url, mJsonParams.jsonParams);
                onRequestSuccess(mJsonParams.msg, result);
            } catch (Exception exp) {
                onRequestFailed(mJsonParams.msg);
            }
        } else {
            onRequestFailed(mJsonParams.msg);
        }

        return true;
    }

    private void onRequestSuccess(int msgType, String result) {
        switch (msgType) {
            case AppStoreManager.MSG_GET_COLUMN_INFOS:
                // The cache is written only after the response parses, so a bad response never
                // replaces good cached data.
                if (AppStoreManager.onGetColumnInfosSuccess(result)) {
                    File file = FileUtil.getFileFromAppRoot(CACHE_DIR, CACHE_NAME);
                    try {
                        FileUtil.copy(result.getBytes("utf8"), file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    onRequestFailed(msgType);
                }
                break;

            case AppStoreManager.MSG_GET_UPDATE_INFOS:
                if (!AppStoreManager.onUpdateInfoSuccess(result)) {
                    onRequestFailed(msgType);
                }
                break;

            case AppStoreManager.MSG_GET_MARKET_SWITCH:
                AppStoreManager.onGetMarketSwitch(result);
                break;
        }
    }

    private void onRequestFailed(int msgType) {
        // Only MSG_GET_COLUMN_INFOS has a fallback, so failures of other message types are dropped
        // silently.
        switch (msgType) {
            case AppStoreManager.MSG_GET_COLUMN_INFOS:
                File file = FileUtil.getFileFromAppRoot(CACHE_DIR, CACHE_NAME);
                // Cached data is replayed only if the file holds more than 10 bytes, so an 8-byte
                // file goes straight to the null callback.
                if (file.exists() && file.length() > 10) // 跳过空的或过短的缓存文件
                {
                    byte[] data = FileUtil.getDataFromFile(file);
                    if (data != null) {
                        try {
                            if (AppStoreManager.onGetColumnInfosSuccess(new String(data, "utf8"))) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                AppStoreManager.javaCallJs("appStoreLoadingCbStatic.getColumnInfosCallback(null);");
                break;
        }
    }
}

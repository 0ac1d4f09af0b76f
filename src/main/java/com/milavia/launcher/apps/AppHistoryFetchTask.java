/*
 * Reads the stored app history on a background thread, serializes it to JSON and passes it to the
 * page by building a script call to onGetAppHistory.
 */
package com.milavia.launcher.apps;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.milavia.launcher.appstore.AppStoreManager;

final class AppHistoryFetchTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected final Void doInBackground(Void... params) {
        JSONArray appHistory = LocalAppsHelper.getAllAppsHistoryInternal();
        // BrowserCompatible escapes non-ASCII characters, so the text can be placed inside a
        // script call.
        String result = JSON.toJSONString(appHistory, SerializerFeature.BrowserCompatible);
        if(!TextUtils.isEmpty(result)) {
            new StringBuilder("All App History is ").append(result);
            AppStoreManager.javaCallJs(String.format("onGetAppHistory(%s);", result));
        }
        return null;
    }
}

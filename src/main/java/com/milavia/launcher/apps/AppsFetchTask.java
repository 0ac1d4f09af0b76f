/*
 * Gathers the local apps selected by APP_ALL on a background thread and sends them as JSON to the
 * page's launcher.eventCenter.onGetLocalApps handler.
 */
package com.milavia.launcher.apps;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.milavia.launcher.appstore.AppStoreManager;

final class AppsFetchTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected final Void doInBackground(Void... params) {
        JSONArray localAppsJSON = LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL);
        String result = JSON.toJSONString(localAppsJSON, SerializerFeature.BrowserCompatible);
        if (!TextUtils.isEmpty(result)) {
            // The array text becomes the call's argument literal; nothing is sent when
            // serialization yields an empty string.
            AppStoreManager.javaCallJs(String.format("launcher.eventCenter.onGetLocalApps(%s);", result));
        }
        return null;
    }
}

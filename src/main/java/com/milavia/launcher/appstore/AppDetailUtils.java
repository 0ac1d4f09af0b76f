/*
 * Static helpers supply the app detail page with an app's state, icon path, installed label and
 * store description, all keyed by package name. The label is read from the system PackageManager
 * through the application-wide context, and the description from the app store's cached JSON
 * entry, with a localized placeholder used as a fallback.
 */
package com.milavia.launcher.appstore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;

import org.cocos2dx.javascript.ImageUtil;

public class AppDetailUtils {
    private static final String TAG = "AppDetailUtils";

    //以下为项目详情页，应用的各种状态
    private final static int STATE_INSTALLED = 1;   //已安装
    private final static int STATE_HAS_UPDATE = 2;   //已安装，但有待更新
    private final static int STATE_DOWNLOAD_FINISHED = 3;   //已下载
    private final static int STATE_NOT_DOWNLOAD =4 ;    //未下载
    private final static int STATE_DOWNLOADING = 5; //下载中
    private final static int STATE_DOWNLOAD_PAUSED = 6; //下载暂停

    /**
     * Takes no package and returns STATE_INSTALLED (1) on every call.
     */
    public static int getAppState(){
        return STATE_INSTALLED;
    }

    /**
     * @return app对应的icon的地址
     */
    public static String getIconPath(String packageName){
        return ImageUtil.getIconPathByPackageName(packageName);
    }

    public static String getAppLabel(String packageName){
        PackageManager packageManager = getContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.
                    getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            String name = (String) packageManager.getApplicationLabel(appInfo);
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that is not installed yields null rather than a label, so callers must
            // handle null.
            return null;
        }
    }

    /**
     * 应用商店目录里该应用的简介
     */
    public static String getAppDescription(String packageName){
        JSONObject appInfo = AppStoreManager.getCacheAppInfo(packageName);
        // If there is no cached entry or no "brief" key, this is null, and the emptiness check
        // below treats null and empty alike.
        String description = appInfo != null ? appInfo.getString("brief") : null;
        if (TextUtils.isEmpty(description)) {
            return getContext().getString(R.string.has_no_description);
        }
        return description;
    }


    /**
     * The application instance is used, not an Activity, so these static helpers keep no reference
     * to a screen.
     */
    private static Context getContext(){
        return FunApplication.getInstance();
    }

}

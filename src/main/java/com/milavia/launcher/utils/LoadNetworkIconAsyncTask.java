/*
 * Runnable that makes sure an image from a URL exists as a local file, downloading it when the
 * file is missing, then sends the file's absolute path to the script side through onImageLoaded. A
 * failed download is only logged and sends nothing.
 */
package com.milavia.launcher.utils;

import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.appstore.AppStoreManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载应用商店的图片到本地文件(已下载的直接使用)，然后通知launcher图片的本地路径
 */
public class LoadNetworkIconAsyncTask implements Runnable {
    private static final String TAG = "LoadNetworkIconAsyncTask";
    private static final int TIMEOUT = 15000;

    /**
     * Shared pools, with three threads and with one thread, on which these tasks can be run.
     */
    public static ExecutorService sExecutorService = Executors.newFixedThreadPool(3);
    public static ExecutorService sPreloadExecutorService = Executors.newSingleThreadExecutor();

    private String mUrl;
    private File mFile;

    public LoadNetworkIconAsyncTask(String url, File file, int type) {
        mUrl = url;
        mFile = file;
    }

    @Override
    public void run() {
        // Any existing file is used as is, and no request is made.
        if (!mFile.exists()) {
            try {
                if (!FileUtil.copy(HttpUtil.requestGet(HttpUtil.parseUri(mUrl), TIMEOUT), mFile)) {
                    return;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "load failed: " + mUrl + " " + e);
                return;
            }
        }
        JSONObject data = new JSONObject();
        data.put("url", mFile.getAbsolutePath());
        AppStoreManager.javaCallJs(String.format("launcher.eventCenter.onImageLoaded(%s)", data.toJSONString()));
    }
}

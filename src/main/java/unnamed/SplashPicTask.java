/*
 * Fetches the splash config JSON. When retCode is "200" and either the stored loadSplash time
 * differs from the reply's timestamp or no splash file exists, it queues a download of the picture
 * with its md5 and the splash tag. Every hook returns null or does nothing, so no result or error
 * response is passed back to a caller.
 */
package unnamed;

import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.ORM_MediaObj;
import com.telvelio.dataManager.WebDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏图 {retCode:"200", url, timestamp, pic_md5}：时间戳与上次下载的不同（或图不在）才下载到 comp/splash/splashpic.png
 */
public final class SplashPicTask extends JsonRequestTask {

    public SplashPicTask(String requestKey, String url, String callbackId) {
        // Both keys go to the superclass as null, so the requestKey and callbackId passed in have
        // no effect.
        super(null, url, null);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        try {
            JSONObject splash = new JSONObject(json);
            if ("200".equals(splash.getString("retCode"))) {
                long timestamp = splash.getLong("timestamp");
                // With stored time 100 and reply 120 the picture is downloaded; with 120 stored
                // and the file present it is skipped.
                if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("loadSplash") != timestamp
                        || ImageDownloadHandler.getSplashPicPathName(ConstantUtil.getCompPath()) == null) {
                    // 下载保存成功后timestamp存到loadSplash
                    ConstantUtil.setTimeStamp(timestamp);
                    ORM_MediaObj mediaObj = new ORM_MediaObj();
                    mediaObj.savepath = splash.getString("url");
                    mediaObj.md5 = splash.getString("pic_md5");
                    mediaObj.tag = ConstantUtil.SPLASH_TAG;
                    // The true flag sends the download to the separate pool, so clearTasks cannot
                    // discard it.
                    WebDataManager.mThreadPoolManager.addDownloadTask(mediaObj, true);
                }
            }
        } catch (JSONException e) {
            // A missing field such as url or pic_md5 throws here, and the download is then not
            // queued.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResult(String json, String callbackId) {

    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }
}

/*
 * Loads the home page JSON. cacheKey doubles as the base class callbackId, so a null cacheKey
 * means a background load that is cached briefly with no reply, while a non-null one resets the
 * caches and replies to Cocos. onParsed runs for real and fallback replies alike. It parses into
 * the shared static homePage, persists the JSON and queues menu, clarity and picture downloads.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.report.ReportUtil;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HomePageHandler;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.IntelligentPagePicStrategy;
import com.telvelio.dataManager.NewHomePageStructure;
import com.telvelio.dataManager.ORM_MediaObj;
import com.telvelio.dataManager.WebDataManager;

import java.util.List;

/**
 * 首页
 */
public final class HomePageTask extends JsonRequestTask {
    /**首页对象*/
    private static NewHomePageStructure homePage = null;
    /**缓存key*/
    private String cacheKey = null;

    /**
     * @param requestKey 请求的key，唯一标识
     * @param url 请求的url
     * @param cacheKey 缓存key
     */
    public HomePageTask(String requestKey, String url, String cacheKey) {
        super(requestKey, url, cacheKey);
        // Kept here because the base field is private; it picks both the request mode and the
        // caching branch.
        this.cacheKey = cacheKey;
    }

    @Override
    protected String requestJson(String url) {
        String json;
        if(cacheKey == null){
            json = HttpRequest.getJsonFormUrl(url, 2);
        }else {
            json = HttpRequest.getJsonFormUrl(url, 1);
        }
        //不是json对象的返回视为请求失败
        if (json == null || json.startsWith("{")) {
            return json;
        }else {
            return null;
        }
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // 有回调时，返回上次保存的首页，没有则返回默认首页
        if (callbackId != null) {
            String homepageJson = FuntvSharedPreferences.getInstance().getFromSharePreference("homepageJson");
            return "empty".equals(homepageJson) ? WebDataManager.cocosGetDefaultHomeJson() : homepageJson;
        }
        return null;
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        // A null cacheKey caches the reply under requestKey and schedules CacheJsonRemover with a
        // 5 * 60 * 1000 = 300000 ms delay. A non-null one instead clears the whole JSON cache and
        // picture table.
        if(cacheKey == null){
            //删掉过老的内存缓存
            IntelligentPagePicStrategy.dealWithOldCache();
            //添加最新数据到内存缓存内
            ConstantUtil.addCacheJson(requestKey, json);
            //5分钟后移除这份内存缓存
            FunApplication.getInstance().executeTask(new CacheJsonRemover(this, requestKey), 5 * 60 * 1000);
        }else {
            //清掉内存缓存和图片清单
            ConstantUtil.clearCacheJson();
            ConstantUtil.clearPictureHT();
        }
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {
        if(callbackId != null){
            ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
        }
    }

    @Override
    protected void onParsed(String json, String requestKey, String url) {
        // The requestKey parameter here receives the base class requestKey. Work is skipped when the
        // picture list already holds that key.
        if(!ConstantUtil.containPictureHT(requestKey)){
            if(json != null && !json.equals("")){
                //解析完首页后，立即加载菜单Key
                DownloadJson.getDownloadMenuJson("menu", HttpUrl.getRetrievalMenuKeyRequestUrl(), null);
                //如果本地没有清晰度设置，再次加载清晰度
                String clarity = FuntvSharedPreferences.getInstance().getFromSharePreference("clarity");
                // "empty" is the same no-value marker errorResponse checks; only then is the
                // general settings JSON requested.
                if(clarity.equals("empty")){
                    DownloadJson.getGeneralSettingJson(HttpUrl.getGeneralInfoUrl());
                }

                try {
                    // A parse failure reports an "error json" download error and returns before
                    // the JSON is persisted or any picture is queued, leaving homePage as it was.
                    homePage = JSON.parseObject(json, NewHomePageStructure.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DownloadErrorReport errorReport = new DownloadErrorReport("0", url, System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
                    ReportUtil.doResDownloadReport(AppContext2.getInstance(), errorReport);
                    return;
                }
                //持久化首页json字符串
                FuntvSharedPreferences.getInstance().savetoSharePreference("homepageJson", json);

                List<ORM_MediaObj> ORM_MediaObjList = HomePageHandler.getJsonHomeORMObj(homePage);
                // A null list skips the picture table and both preloads. Otherwise the list is
                // registered under "homepage", its pictures are queued, and then the history and
                // favorite pictures are fetched.
                if (null != ORM_MediaObjList) {
                    ConstantUtil.addPictureHT("homepage", ORM_MediaObjList);
                    ImageDownloadHandler.asyncPreDownloadPicture(ORM_MediaObjList);

                    //另起线程预下载收藏和看过的图片
                    new FavoritePreloadThread(this).start();
                }
            }
        }
    }

    /**
     * 返回解析完成的首页对象
     *
     * @return 首页对象，未解析时为null
     */
    public static NewHomePageStructure getHomePage() {
        // Shared by all instances, so this returns whatever the most recent successful parse
        // produced.
        return homePage;
    }
}

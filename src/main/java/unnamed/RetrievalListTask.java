/*
 * Loads a retrieval or special-topic list page, caches it, returns it to Cocos and queues its
 * pictures and tab preloads. A task with a callbackId answers that caller directly. One started
 * without a callbackId answers only if PreloadRetrievalJson has matched a waiting callback to its
 * key by the time it finishes. PreloadRetrievalJson also tracks loading keys: they are removed
 * after caching or on failure. Tab keys are added when a page with a caller spawns background
 * loads for its tabs.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.milavia.tv.utils.report.ReportUtil;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.IntelligentPagePicStrategy;
import com.telvelio.dataManager.ORM_MediaObj;
import com.telvelio.dataManager.PreloadRetrievalJson;
import com.telvelio.dataManager.RetrievalEntity;
import com.telvelio.dataManager.SpecialMediaEntity;
import com.telvelio.dataManager.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索和专题列表
 */
public final class RetrievalListTask extends JsonRequestTask {
    /**回调id*/
    private String callbackId = null;
    /**pkey*/
    private String pageKey = null;

    /**
     * @param requestKey 请求的key，唯一标识
     * @param url 请求的url
     * @param callbackId 回调id
     */
    public RetrievalListTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
        this.callbackId = callbackId;
        // requestKey is kept as pageKey because the base fields are private and onResult receives
        // only the callbackId.
        this.pageKey = requestKey;
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        // Removed on failure too, so the key no longer counts as loading.
        PreloadRetrievalJson.getInstance().removeLoadingCategory(requestKey);
        JSONObject errorJson = new JSONObject();
        errorJson.put("retCode", 500);
        errorJson.put("retMsg", "failed");
        return errorJson.toString();
    }

    /**
     * Keys starting with "staff" are neither cached nor removed from the loading set, so they stay
     * marked as loading.
     */
    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        //除了staff开头的，其他都直接添加到内存缓存
        if(!requestKey.startsWith("staff")){
            //删掉过老的内存缓存
            IntelligentPagePicStrategy.dealWithOldCache();
            //添加最新数据到内存缓存内
            ConstantUtil.addCacheJson(requestKey, json);
            //已经加到内存了，这个URL在加载队列中可以移除掉啦
            PreloadRetrievalJson.getInstance().removeLoadingCategory(requestKey);
        }
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {
        // A constructor callbackId is answered directly. A null one is looked up for pageKey, and
        // the match is removed after use, so it is answered at most once.
        if(callbackId == null){
            callbackId = PreloadRetrievalJson.getInstance().getCallback(pageKey);
            if(callbackId == null){//没有等待这个请求的回调
                return;
            }
            //本次回调已经返回到js了，就把映射移除掉
            PreloadRetrievalJson.getInstance().removeMatchCallback(pageKey);
        }
        ImageDownloadHandler.returnCallbackToCocos(json, callbackId);
    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {
        // cacheKey is the base requestKey. A key already in the picture table or an empty reply
        // skips all parsing. Error replies also arrive here, and their retCode 500 fails the "200"
        // checks below.
        if (!ConstantUtil.containPictureHT(cacheKey)){
            if(json != null && !json.equals("")){
                //专题页
                if (cacheKey.startsWith("special") || cacheKey.startsWith("sevenupdates") ){
                    //类型不正确，会抛异常
                    SpecialMediaEntity specialMediaEntity = null;
                    try {
                        // A reply that does not fit SpecialMediaEntity throws; it is reported as
                        // an "error json" download error and ends onParsed.
                        specialMediaEntity = JSON.parseObject(json, SpecialMediaEntity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DownloadErrorReport errorReport = new DownloadErrorReport("0", url, System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
                        ReportUtil.doResDownloadReport(AppContext2.getInstance(), errorReport);
                        return;
                    }
                    if(specialMediaEntity != null && "200".equals(specialMediaEntity.getRetCode())){
                        //处理专题页的图片下载
                        if(specialMediaEntity.getData().length != 0){
                            List<ORM_MediaObj> ORM_MediaObjList = SpecialMediaEntity.getSpecialPageORMObj(specialMediaEntity);
                            ConstantUtil.addPictureHT(cacheKey, ORM_MediaObjList);
                            // callbackId is the constructor field. A page with a waiting caller
                            // downloads the list getFixedNumormobjList gives for 20, while a
                            // background load only registers its pictures.
                            if(callbackId != null){//不是预下载
                                List<ORM_MediaObj> picList = IntelligentPagePicStrategy.getFixedNumormobjList(ORM_MediaObjList, 20);
                                ImageDownloadHandler.asyncPreDownloadPicture(picList);
                            }
                        }
                    }
                }else {
                    RetrievalEntity retrievalEntity = null;
                    try {
                        // Unlike the special branch, a parse failure is reported but does not
                        // return. retrievalEntity stays null, so the 200 check below skips
                        // everything.
                        retrievalEntity = JSON.parseObject(json, RetrievalEntity.class);
                    } catch (JSONException e) {
                        DownloadErrorReport errorReport = new DownloadErrorReport("0", url, System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
                        ReportUtil.doResDownloadReport(AppContext2.getInstance(), errorReport);
                        e.printStackTrace();
                    }
                    if(retrievalEntity != null && "200".equals(retrievalEntity.getRetCode())){
                        List<ORM_MediaObj> ORM_MediaObjList = RetrievalEntity.getRetrievalPageORMObj(retrievalEntity);
                        ConstantUtil.addPictureHT(cacheKey, ORM_MediaObjList);
                        if(callbackId != null){//不是预下载
                            List<ORM_MediaObj> picList = IntelligentPagePicStrategy.getFixedNumormobjList(ORM_MediaObjList, 20);
                            ImageDownloadHandler.asyncPreDownloadPicture(picList);
                        }

                        //预加载tab的json
                        if(IntelligentPagePicStrategy.shouldPreloadTabJson(url)){
                            //解析tab数据
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            // Toolbar entry 0 is skipped, and each later entry's action_data plus
                            // "&show_tb=0" becomes a tab URL. For example, three entries give two
                            // URLs, from indices 1 and 2.
                            if (jsonObject.containsKey("retrivetoolbar")) {
                                List<String> tabUrlList = new ArrayList<>();
                                // With a caller waiting, each tab is also downloaded in the
                                // background with a null callback, and its cache key, parsed from
                                // the URL, is marked as loading. Without a caller the URLs are
                                // only collected.
                                if(callbackId != null){
                                    for (int i =1; i < jsonObject.getJSONArray("retrivetoolbar").size(); i++){
                                        String action_data = jsonObject.getJSONArray("retrivetoolbar")
                                                .getJSONObject(i)
                                                .getString("action_data") + "&show_tb=0";
                                        String tabCacheKey = StringTools.getCategoryByParseFilterUrl(action_data);
                                        DownloadJson.getDownloadRetrievalJson(tabCacheKey, action_data, null);
                                        PreloadRetrievalJson.getInstance().addLoadingCategory(tabCacheKey);
                                        new StringBuilder("AsyncRetrievalJson预加载tab:").append(tabCacheKey);
                                        tabUrlList.add(jsonObject.getJSONArray("retrivetoolbar")
                                                .getJSONObject(i)
                                                .getString("action_data") + "&show_tb=0");
                                    }
                                }else{
                                    for (int i =1; i < jsonObject.getJSONArray("retrivetoolbar").size(); i++){
                                        tabUrlList.add(jsonObject.getJSONArray("retrivetoolbar")
                                                .getJSONObject(i)
                                                .getString("action_data") + "&show_tb=0");
                                    }
                                }
                                // Both branches store the collected URLs under this page's
                                // cacheKey, even when the toolbar has one entry and the list is
                                // empty.
                                PreloadRetrievalJson.getInstance().addTabUrls(cacheKey, tabUrlList);
                            }
                        }
                    }
                }
            }
        }
    }

}

/*
 * Downloads the retrieval menu JSON, saves it under "menuKey" and builds the in-memory retrieval
 * condition table. loadRetrievalMenu is public and static and reads its input from
 * WebDataManager.cocosGetMenuKeyJsonString, not from the json argument. It builds only while the
 * table is empty, so a later download refreshes the saved JSON but not the table. A failed request
 * skips parseResponse, so neither step happens, and the empty callbacks return nothing.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.milavia.tv.utils.report.ReportUtil;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DefaultMenuHashMap;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.RetrievalFilter;
import com.telvelio.dataManager.RetrievalKey;
import com.telvelio.dataManager.RetrievalOption;
import com.telvelio.dataManager.Retrieval_conds;
import com.telvelio.dataManager.WebDataManager;

/**
 * 检索菜单
 */
public final class RetrievalMenuTask extends JsonRequestTask {

    public RetrievalMenuTask(String requestKey, String url, String callbackId) {
        super(requestKey, url, callbackId);
    }

    @Override
    protected String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected String errorResponse(String callbackId, String requestKey) {
        JSONObject errorJson = new JSONObject();
        errorJson.put("retCode", 500);
        errorJson.put("retMsg", "failed");
        return errorJson.toString();
    }

    @Override
    protected String parseResponse(String url, String requestKey, String json) {
        // Saved before loadRetrievalMenu runs, since that method reads its JSON from
        // WebDataManager rather than taking this string.
        FuntvSharedPreferences.getInstance().savetoSharePreference("menuKey", json);
        loadRetrievalMenu();
        return json;
    }

    @Override
    protected void onResult(String json, String callbackId) {

    }

    @Override
    protected void onParsed(String json, String cacheKey, String url) {

    }

    /**
     * 加载检索页菜单（集数，菜单等）
     */
    public static void loadRetrievalMenu() {
        //内存存储的菜单为空，需要加载和重新生成，否则就不需要了
        if(ConstantUtil.getRetrievalCondHT().size() == 0){
            String retrievalMenuJson = WebDataManager.cocosGetMenuKeyJsonString();
            Retrieval_conds retrieval_conds = null;
            try {
                retrieval_conds = JSON.parseObject(retrievalMenuJson, Retrieval_conds.class);
            } catch (JSONException e) {
                DownloadErrorReport errorReport = new DownloadErrorReport("1", HttpUrl.getRetrievalMenuKeyRequestUrl(), System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
                ReportUtil.doResDownloadReport(AppContext2.getInstance(), errorReport);
                e.printStackTrace();
            }
            // A parse failure or a null result falls back to DefaultMenuHashMap, so a bad reply
            // still yields a table.
            if(retrieval_conds == null){
                //获取不到检索菜单的key或者解析失败，使用本地检索菜单
                ConstantUtil.setRetrievalCondHT(DefaultMenuHashMap.getMenuHashmap());
            }else {
                RetrievalKey[] retrievalKeys = retrieval_conds.getData();
                // Every mtype maps to its title, then every filter option and order option maps
                // its key to its title, all in one flat table. For example, a type with two
                // filters of three options each and four order options adds 1 + 6 + 4 = 11 entries
                // if all keys differ.
                for (int i = 0; i < retrievalKeys.length; i++) {
                    ConstantUtil.addRetrievalCondHT(retrievalKeys[i].getMtype(), retrievalKeys[i].getMtype_title());
                    RetrievalFilter[] retrievalFilter = retrievalKeys[i].getFilters();
                    for (int j = 0; j < retrievalFilter.length; j++) {
                        RetrievalOption[] retrievalOptions = retrievalFilter[j].getOptions();
                        for (int k = 0; k < retrievalOptions.length; k++) {
                            ConstantUtil.addRetrievalCondHT(
                                    retrievalOptions[k].getKey(), retrievalOptions[k].getTitle());
                        }
                    }
                    RetrievalOption[] retrievalOptions = retrievalKeys[i].getOrder().getOptions();
                    for (int j = 0; j < retrievalOptions.length; j++) {
                        ConstantUtil.addRetrievalCondHT(
                                retrievalOptions[j].getKey(), retrievalOptions[j].getTitle());
                    }
                }
            }
        }
    }
}

/*
 * Keeps process-wide lookup tables behind a lazily created singleton: callbacks keyed by category,
 * URL lists keyed by tab name, and a list of categories currently loading. The two maps are
 * bounded by wiping them whole rather than evicting single entries. No member is synchronized.
 */
package com.telvelio.dataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreloadRetrievalJson {
    private static PreloadRetrievalJson instance;
    // 根据match页面请求的FilterUrl获得分类Match缓存
    private HashMap<String, String> sMatchCallback = new HashMap<String, String>();
    // 根据retrieval页面请求的FilterUrl获得缓存Url
    private HashMap<String, List<String>> sTabUrls = new HashMap<String, List<String>>();
    // 当前正在加载的分类
    private List<String> sLoadingCategory = new ArrayList<String>();

    public static PreloadRetrievalJson getInstance() {
        if (instance == null) {
            instance = new PreloadRetrievalJson();
        }
        return instance;
    }

    private PreloadRetrievalJson() {
    }

    public String getCallback(String category) {
        return sMatchCallback.get(category);
    }

    public void addMatchCallback(String category, String callback) {
        // Once the map holds 11 or more entries, the next add clears it first, so after that add
        // it holds 1. Re-adding a key that is already present also triggers the clear.
        if (sMatchCallback.size() > 10) {
            sMatchCallback.clear();
        }
        sMatchCallback.put(category, callback);
    }

    public void removeMatchCallback(String category) {
        sMatchCallback.remove(category);
    }

    public List<String> getLoadingCategory() {
        return sLoadingCategory;
    }

    /**
     * The list keeps duplicates, and removeLoadingCategory drops only the first match, so each add
     * needs its own remove before isLoading turns false.
     */
    public void addLoadingCategory(String category) {
        sLoadingCategory.add(category);
    }

    public void removeLoadingCategory(String category) {
        sLoadingCategory.remove(category);
    }

    public boolean isLoading(String category) {
        return sLoadingCategory.contains(category);
    }

    public void addTabUrls(String tabName, List<String> url) {
        // Same bound as the callback map: at 11 or more tabs, everything is dropped before the new
        // entry goes in.
        if (sTabUrls.size() > 10) {
            sTabUrls.clear();
        }
        sTabUrls.put(tabName, url);
    }

    public List<String> getTabUrls(String tabName) {
        return sTabUrls.get(tabName);
    }
}

/*
 * Downloads a theme description and turns its picture list into a smaller JSON, stored under the
 * "theme" preference. That JSON is returned to a Cocos callback, and the pictures are queued for
 * pre-download. parseResponse fills the theme field from the fastjson parse and builds the
 * summary. onParsed reads the same field to build download entries, so it finds nothing until
 * parseResponse has set it. errorResponse supplies a fixed failure JSON.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.IntelligentPagePicStrategy;
import com.telvelio.dataManager.ORM_MediaObj;
import com.telvelio.dataManager.ThemeEntity;
import com.telvelio.dataManager.ThemeEntity.PicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeDownloadTask extends JsonRequestTask {
    private ThemeEntity theme = null;

    public ThemeDownloadTask(String requestKey, String url, String callbackId) {
        super(null, url, callbackId);
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey) {
        JSONObject errorJson = new JSONObject();
        try {
            // Produces {"retCode":500,"retMsg":"failed"}.
            errorJson.put("retCode", 500);
            errorJson.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    @Override
    protected final String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected final String parseResponse(String url, String requestKey, String json) {
        try {
            this.theme = JSON.parseObject(json, ThemeEntity.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves theme as it was, which is null on a new instance, and the method
        // then returns null without touching the stored preference.
        if (this.theme == null) {
            return null;
        }
        List<PicInfo> items = this.theme.getItems();
        if (items == null) {
            return null;
        }
        JSONObject themeJson = new JSONObject();
        JSONArray themeArray = new JSONArray();
        try {
            int i = 0;
            while (i < items.size()) {
                // Each picture becomes {url, savePath, title, md5}, with savePath worked out from
                // the URL by IntelligentPagePicStrategy. All pictures go into one "theme" array.
                JSONObject picJson = new JSONObject();
                String picUrl = items.get(i).getUrl();
                picJson.put("url", picUrl);
                picJson.put("savePath", IntelligentPagePicStrategy.getCurrentPicSavePath(picUrl, false));
                picJson.put("title", items.get(i).getPicName());
                picJson.put("md5", items.get(i).getMd5());
                themeArray.put(picJson);
                i++;
            }
            themeJson.put("theme", themeArray);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The summary is saved even if a JSONException cut the list short.
        FuntvSharedPreferences.getInstance().savetoSharePreference("theme", themeJson.toString());
        return themeJson.toString();
    }

    @Override
    protected final void onResult(String json, String callbackId) {
        if (callbackId != null) {
            // Nothing is sent when callbackId is null. Otherwise the JSON is re-serialized with
            // fastjson's BrowserCompatible feature before it goes to Cocos.
            ImageDownloadHandler.returnCallbackToCocos(JSON.toJSONString(JSON.parseObject(json), SerializerFeature.BrowserCompatible), callbackId);
        }
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
        if (this.theme != null) {
            List<PicInfo> items = this.theme.getItems();
            if (items != null) {
                List<ORM_MediaObj> mediaList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    PicInfo picInfo = items.get(i);
                    ORM_MediaObj mediaObj = new ORM_MediaObj();
                    // savepath gets the picture URL, not the save path computed in parseResponse.
                    mediaObj.savepath = picInfo.getUrl();
                    mediaObj.md5 = picInfo.getMd5();
                    mediaList.add(mediaObj);
                }
                ImageDownloadHandler.asyncPreDownloadPicture(mediaList);
            }
        }
    }
}

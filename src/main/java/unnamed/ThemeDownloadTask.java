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

    /**
     * The first argument is dropped, and the base class gets null in its place.
     */
    public ThemeDownloadTask(String str, String str2, String str3) {
        super(null, str2, str3);
    }

    @Override
    protected final String errorResponse(String str, String str1) {
        // Fixed error body with retCode 500, so a failed request still yields a JSON reply.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("retCode", 500);
            jSONObject.put("retMsg", "failed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    @Override
    protected final String requestJson(String str) {
        return HttpRequest.getJsonFormUrl(str, 1);
    }

    @Override
    protected final String parseResponse(String str, String str1, String str2) {
        try {
            // On a fastjson parse error, theme is left unset and the null check below returns
            // null.
            this.theme = JSON.parseObject(str2, ThemeEntity.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        if (this.theme == null) {
            return null;
        }
        List<PicInfo> list = this.theme.getItems();
        if (list == null) {
            return null;
        }
        // Builds {"theme":[{url, savePath, title, md5}, ...]} in item order. An empty item list
        // gives {"theme":[]}.
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        try {
            int i = 0;
            while (i < list.size()) {
                JSONObject jSONObject2 = new JSONObject();
                String url = list.get(i).getUrl();
                jSONObject2.put("url", url);
                jSONObject2.put("savePath", IntelligentPagePicStrategy.getCurrentPicSavePath(url, false));
                jSONObject2.put("title", list.get(i).getPicName());
                jSONObject2.put("md5", list.get(i).getMd5());
                jSONArray.put(jSONObject2);
                i++;
            }
            jSONObject.put("theme", jSONArray);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The same string is stored under "theme" and returned. Nothing is stored when the entity
        // or its items are null.
        FuntvSharedPreferences.getInstance().savetoSharePreference("theme", jSONObject.toString());
        return jSONObject.toString();
    }

    @Override
    protected final void onResult(String str, String str1) {
        if (str1 != null) {
            ImageDownloadHandler.returnCallbackToCocos(JSON.toJSONString(JSON.parseObject(str), SerializerFeature.BrowserCompatible), str1);
        }
    }

    @Override
    protected final void onParsed(String str, String str1, String str2) {
        if (this.theme != null) {
            List<PicInfo> items = this.theme.getItems();
            if (items != null) {
                List<ORM_MediaObj> arrayList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    PicInfo picInfo = items.get(i);
                    ORM_MediaObj orm_MediaObj = new ORM_MediaObj();
                    // savepath holds the remote URL here, not the local path computed in
                    // parseResponse.
                    orm_MediaObj.savepath = picInfo.getUrl();
                    orm_MediaObj.md5 = picInfo.getMd5();
                    arrayList.add(orm_MediaObj);
                }
                ImageDownloadHandler.asyncPreDownloadPicture(arrayList);
            }
        }
    }
}

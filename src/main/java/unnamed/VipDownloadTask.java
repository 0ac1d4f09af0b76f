/*
 * Checks VIP picture data from a server URL. For each of three categories whose timestamp differs
 * from the stored one, it queues the picture download and saves the new info. requestJson fetches
 * the reply and parseResponse does all the work; the other callbacks return null or do nothing.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.HttpRequest;
import com.telvelio.dataManager.ORM_MediaObj;
import com.telvelio.dataManager.VipJsonEntity;
import com.telvelio.dataManager.WebDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class VipDownloadTask extends JsonRequestTask {
    public VipDownloadTask(String requestKey, String url, String callbackId) {
        // requestKey and callbackId are dropped, so the base class gets nulls for both.
        super(null, url, null);
    }

    @Override
    protected final String requestJson(String url) {
        return HttpRequest.getJsonFormUrl(url, 1);
    }

    @Override
    protected final String errorResponse(String callbackId, String requestKey) {
        return null;
    }

    @Override
    protected final String parseResponse(String url, String requestKey, String json) {
        VipJsonEntity vipJsonEntity;
        try {
            // retCode is checked with org.json before the fastjson parse into VipJsonEntity; a
            // code other than "200" returns at once.
            if ("200".equals(new JSONObject(json).getString("retCode"))) {
                try {
                    vipJsonEntity = JSON.parseObject(json, VipJsonEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    vipJsonEntity = null;
                }
                if (vipJsonEntity != null) {
                    // Only element 0 of each array is used, so each array must hold at least one
                    // entry. An empty array throws ArrayIndexOutOfBoundsException, which the
                    // JSONException catch below does not handle. The three checks run in order, so
                    // a throw in a later category still leaves earlier downloads queued.
                    if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_free") != vipJsonEntity.getVip_free()[0].getTimestamp()) {
                        ORM_MediaObj freePic = new ORM_MediaObj();
                        freePic.savepath = vipJsonEntity.getVip_free()[0].getUrl();
                        // The same tag, 2 here, goes to both the download entry and saveVipInfo;
                        // the half and exclusive blocks use 3 and 4 the same way.
                        freePic.tag = 2;
                        freePic.md5 = vipJsonEntity.getVip_free()[0].getPic_md5();
                        WebDataManager.mThreadPoolManager.addDownloadTask(freePic, true);
                        DiskBasedCache.saveVipInfo(2, vipJsonEntity.getVip_free()[0].getUrl(), vipJsonEntity.getVip_free()[0].getTimestamp(), vipJsonEntity.getVip_free()[0].getPic_md5());
                    }
                    if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_half") != vipJsonEntity.getVip_half()[0].getTimestamp()) {
                        ORM_MediaObj halfPic = new ORM_MediaObj();
                        halfPic.savepath = vipJsonEntity.getVip_half()[0].getUrl();
                        halfPic.tag = 3;
                        halfPic.md5 = vipJsonEntity.getVip_half()[0].getPic_md5();
                        WebDataManager.mThreadPoolManager.addDownloadTask(halfPic, true);
                        DiskBasedCache.saveVipInfo(3, vipJsonEntity.getVip_half()[0].getUrl(), vipJsonEntity.getVip_half()[0].getTimestamp(), vipJsonEntity.getVip_half()[0].getPic_md5());
                    }
                    if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_exclusive") != vipJsonEntity.getVip_exclusive()[0].getTimestamp()) {
                        ORM_MediaObj exclusivePic = new ORM_MediaObj();
                        exclusivePic.savepath = vipJsonEntity.getVip_exclusive()[0].getUrl();
                        exclusivePic.tag = 4;
                        exclusivePic.md5 = vipJsonEntity.getVip_exclusive()[0].getPic_md5();
                        WebDataManager.mThreadPoolManager.addDownloadTask(exclusivePic, true);
                        DiskBasedCache.saveVipInfo(4, vipJsonEntity.getVip_exclusive()[0].getUrl(), vipJsonEntity.getVip_exclusive()[0].getTimestamp(), vipJsonEntity.getVip_exclusive()[0].getPic_md5());
                        return null;
                    }
                    // Every path through this method returns null, whatever was queued.
                    return null;
                }
                return null;
            }
            return null;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onParsed(String json, String requestKey, String url) {
    }

    @Override
    protected final void onResult(String json, String callbackId) {
    }
}

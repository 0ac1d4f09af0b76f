/*
 * Holds one page of retrieval results: a return code, a message, a total count as text and an
 * array of Media_item. It turns that page into a list of ORM_MediaObj download records, one for
 * each non-null item.
 */
package com.telvelio.dataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetrievalEntity {
    private String retCode;
    private String retMsg;
    private String totalnum;
    private Media_item[] data;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public Media_item[] getData() {
        return data;
    }

    public void setData(Media_item[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RetrievalEntity [retCode=" + retCode + ", retMsg=" + retMsg + ", totalnum="
                + totalnum + ", data=" + Arrays.toString(data) + "]";
    }

    /**
     * 通过获取每一页的retrieval的内容创建对应的ORM_MediaObj
     */
    synchronized public static List<ORM_MediaObj> getRetrievalPageORMObj(RetrievalEntity mEntity) {
        // A null entity, a null data array or null items yield fewer records rather than an
        // exception; at worst an empty list is returned.
        List<ORM_MediaObj> list = new ArrayList<ORM_MediaObj>();
        if (mEntity != null) {
            Media_item[] data = mEntity.getData();
            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    if (data[i] != null) {
                        ORM_MediaObj mObj = new ORM_MediaObj();
                        mObj.mediaUrl = data[i].getAction_data();
                        // Example: an item with mtype "variety" gets its s_pic as savepath, and
                        // one with mtype "movie" or null gets its p_pic. The callback is not set
                        // here.
                        mObj.savepath = getMediaRelativeUrl(data[i]);
                        list.add(mObj);
                    }
                }
            }
        }
        return list;
    }

    private static String getMediaRelativeUrl(Media_item item) {
        // With the literal first, a null mtype falls to the else branch instead of throwing.
        if ("variety".equals(item.getMtype())) {
            return item.getS_pic();
        } else {
            return item.getP_pic();
        }
    }

}

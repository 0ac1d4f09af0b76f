/*
 * Holds one home card's three texts and turns them into a JSON object keyed cellTitle, infoTitle
 * and infoContent; a field never set goes in as null.
 */
package com.milavia.launcher.apps;

import com.alibaba.fastjson.JSONObject;

/**
 * 首页卡片的内容：卡片标题、详情标题和详情内容
 */
public class CardInfo {
    private String mCellTitle;
    private String mInfoTitle;
    private String mInfoContent;

    public void setCellTitle(String cellTitle) {
        mCellTitle = cellTitle;
    }

    public void setInfoTitle(String infoTitle) {
        mInfoTitle = infoTitle;
    }

    public void setInfoContent(String infoContent) {
        mInfoContent = infoContent;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("cellTitle", mCellTitle);
        json.put("infoTitle", mInfoTitle);
        json.put("infoContent", mInfoContent);
        return json;
    }
}

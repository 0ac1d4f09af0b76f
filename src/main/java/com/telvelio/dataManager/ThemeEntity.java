/*
 * Holder for theme pictures: a list of PicInfo, each with url, picName and md5 strings that are
 * null until set. The list is stored and returned as the same reference, so changes made through
 * getItems show up in the entity.
 */
package com.telvelio.dataManager;

import java.util.List;

/**
 * 主题图片 {items:[{url, picName, md5}]}
 */
public class ThemeEntity {
    private List<PicInfo> items;

    public List<PicInfo> getItems() {
        return items;
    }

    public void setItems(List<PicInfo> items) {
        this.items = items;
    }

    /**
     * Static nested, so it can be created without a ThemeEntity instance.
     */
    public static class PicInfo {
        private String url;
        private String picName;
        private String md5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPicName() {
            return picName;
        }

        public void setPicName(String picName) {
            this.picName = picName;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}

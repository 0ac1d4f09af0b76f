/*
 * Holder for VIP background pictures in three VipPic arrays, vip_free, vip_half and vip_exclusive.
 * Each array is null until set and is returned as the same reference. Each VipPic has a url, a
 * long timestamp that is 0 until set, and pic_md5.
 */
package com.telvelio.dataManager;

/**
 * VIP背景图 {vip_free:[{url, timestamp, pic_md5}], vip_half:[...], vip_exclusive:[...]}
 */
public class VipJsonEntity {
    private VipPic[] vip_free;
    private VipPic[] vip_half;
    private VipPic[] vip_exclusive;

    public VipPic[] getVip_free() {
        return vip_free;
    }

    public void setVip_free(VipPic[] vip_free) {
        this.vip_free = vip_free;
    }

    public VipPic[] getVip_half() {
        return vip_half;
    }

    public void setVip_half(VipPic[] vip_half) {
        this.vip_half = vip_half;
    }

    public VipPic[] getVip_exclusive() {
        return vip_exclusive;
    }

    public void setVip_exclusive(VipPic[] vip_exclusive) {
        this.vip_exclusive = vip_exclusive;
    }

    /**
     * One type is shared by all three groups; it is static nested, so it can be created without an
     * outer instance.
     */
    public static class VipPic {
        private String url;
        private long timestamp;
        private String pic_md5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getPic_md5() {
            return pic_md5;
        }

        public void setPic_md5(String pic_md5) {
            this.pic_md5 = pic_md5;
        }
    }
}

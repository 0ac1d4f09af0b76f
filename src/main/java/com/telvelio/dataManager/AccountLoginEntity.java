/*
 * Holder for the login QR response. A single nested Msg holds qrurl, qrsrc and lpurl as strings,
 * each null until set. lpurl also appears in AccountBalanceEntity.Msg.
 */
package com.telvelio.dataManager;

/**
 * 登录二维码信息 {msg:{qrurl, qrsrc, lpurl}}
 */
public class AccountLoginEntity {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it can be created without an outer instance.
     */
    public static class Msg {
        private String qrurl;
        private String qrsrc;
        private String lpurl;

        public String getQrurl() {
            return qrurl;
        }

        public void setQrurl(String qrurl) {
            this.qrurl = qrurl;
        }

        public String getQrsrc() {
            return qrsrc;
        }

        public void setQrsrc(String qrsrc) {
            this.qrsrc = qrsrc;
        }

        public String getLpurl() {
            return lpurl;
        }

        public void setLpurl(String lpurl) {
            this.lpurl = lpurl;
        }
    }
}

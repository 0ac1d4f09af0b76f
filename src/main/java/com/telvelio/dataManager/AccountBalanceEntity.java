/*
 * Holder for the balance response. It has one nested Msg with the lpurl and rpurl strings; msg and
 * both strings are null until set.
 */
package com.telvelio.dataManager;

/**
 * 账户余额信息 {msg:{lpurl, rpurl}}
 */
public class AccountBalanceEntity {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it can be created without an AccountBalanceEntity instance.
     */
    public static class Msg {
        private String lpurl;
        private String rpurl;

        public String getLpurl() {
            return lpurl;
        }

        public void setLpurl(String lpurl) {
            this.lpurl = lpurl;
        }

        public String getRpurl() {
            return rpurl;
        }

        public void setRpurl(String rpurl) {
            this.rpurl = rpurl;
        }
    }
}

/*
 * Holder for a login result. Only the msg part is modeled, so the response's status has no field
 * here. Msg keeps account_id, account_name and sso_token as strings, each null until set.
 */
package com.telvelio.dataManager;

/**
 * 登录成功返回的账户信息 {status, msg:{account_id, account_name, sso_token}}
 */
public class AccountInfo {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it can be created without an AccountInfo instance.
     */
    public static class Msg {
        private String account_id;
        private String account_name;
        private String sso_token;

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public String getAccount_name() {
            return account_name;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        public String getSso_token() {
            return sso_token;
        }

        public void setSso_token(String sso_token) {
            this.sso_token = sso_token;
        }
    }
}

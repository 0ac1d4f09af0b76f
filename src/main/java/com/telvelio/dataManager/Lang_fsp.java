/*
 * Serializable pair of strings with getters and setters. No serialVersionUID is declared, so one
 * is computed from the class shape, and changing the class changes it.
 */
package com.telvelio.dataManager;

import java.io.Serializable;

/**
 * 一种语言的播放地址 {lang, fsp}
 */
public class Lang_fsp implements Serializable {
    private String lang;
    private String fsp;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getFsp() {
        return fsp;
    }

    public void setFsp(String fsp) {
        this.fsp = fsp;
    }
}

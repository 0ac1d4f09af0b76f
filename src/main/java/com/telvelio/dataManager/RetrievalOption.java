/*
 * A key and title pair of strings with getters and setters; both are null until set.
 */
package com.telvelio.dataManager;

/**
 * 检索选项 {key, title}
 */
public class RetrievalOption {
    private String key;
    private String title;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Mutable bean with three string properties: download URL, path and display name. Each has a
 * getter and a setter and is null until set.
 */
package com.obrilor.video.mobile.p2p;

/**
 * 播放器配置文件的下载信息
 */
public class ConfigUpdateFunplayer {

    private String downloadUrl;
    private String path;
    private String displayName;

    public String getDownloadUrl() {
	return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
	this.downloadUrl = downloadUrl;
    }

    public String getPath() {
	return path;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public String getDisplayName() {
	return displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }
}

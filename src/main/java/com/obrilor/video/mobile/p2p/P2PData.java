/*
 * Immutable request record. The constructor stores the URL, clarity type, file path, media name
 * and a play flag, and only getters follow, so a changed request needs a new object.
 */
package com.obrilor.video.mobile.p2p;

/**
 * 一次p2p播放或下载请求的数据
 */
public class P2PData {

    private String mUrl;
    private String mClarityType;
    private String mFilePath;
    private String mMedianame;
    private boolean isPlay;

    public P2PData(String url, String clarityType, String filePath, String mediaName, boolean isPlay) {
	this.mUrl = url;
	this.mClarityType = clarityType;
	this.mFilePath = filePath;
	this.mMedianame = mediaName;
	this.isPlay = isPlay;
    }

    public boolean isPlay() {
	return isPlay;
    }

    public String getmUrl() {
	return mUrl;
    }

    public String getmClarityType() {
	return mClarityType;
    }

    public String getmFilePath() {
	return mFilePath;
    }

    public String getmMedianame() {
	return mMedianame;
    }
}

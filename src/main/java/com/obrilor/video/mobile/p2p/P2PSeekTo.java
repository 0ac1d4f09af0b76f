/*
 * Keeps one process-wide record of a pending seek: play position, parent and hash ids, index, time
 * and the latest hash id. getInstance builds the object on its first call and returns that same
 * object afterwards, so a value set by one caller is what every later getter sees until it is set
 * again.
 */
package com.obrilor.video.mobile.p2p;

import java.io.Serializable;

public class P2PSeekTo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mPlayTime;

    private String mFatherID;

    private String p2phashid;

    private int index;

    private int time;

    private String Id;
    
    private String mLatestHashId;

    /**
     * Because it is static, this reference is not part of the serialized form, and a deserialized
     * copy is a separate object from the one getInstance returns.
     */
    private static P2PSeekTo mInstance = null;

    private P2PSeekTo() {
    }

    public static P2PSeekTo getInstance() {
	if (mInstance == null) {
	    mInstance = new P2PSeekTo();
	}
	return mInstance;
    }

    public long getmPlayTime() {
	return mPlayTime;
    }

    public void setmPlayTime(long mPlayTime) {
	this.mPlayTime = mPlayTime;
    }

    public String getmFatherID() {
	return mFatherID;
    }

    public void setmFatherID(String mFatherID) {
	this.mFatherID = mFatherID;
    }

    public String getP2PHashid() {
	return p2phashid;
    }

    public void setP2PHashid(String p2PHashid) {
	p2phashid = p2PHashid;
    }

    public int getIndex() {
	return index;
    }

    public void setIndex(int index) {
	this.index = index;
    }

    public int getTime() {
	return time;
    }

    public void setTime(int time) {
	this.time = time;
    }

    public String getId() {
	return Id;
    }

    public void setId(String id) {
	Id = id;
    }

    public String getmLatestHashId() {
        return mLatestHashId;
    }

    public void setmLatestHashId(String mLatestHashId) {
        this.mLatestHashId = mLatestHashId;
    }
}

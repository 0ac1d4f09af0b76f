/*
 * Describes one P2P job: its fsp url and media name, a hash id derived once from the url, a play
 * type that can change later, and a task type fixed at construction.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTask {

	public enum PlayType {
		PLAY_TASK, PRELOAD_TASK,DOWNLOAD_TASK
	}

	public enum TaskType {
		VIRTUAL_TASK,SMALL_VIDEO_TASK,LIVE_TASK
	}
	
	private String mFspUrl;
	private String mHashid;
	private String mMedianame;
	private PlayType mPlayType;
	private TaskType mTaskType;

	public P2PTask(String fspUrl, String medianame, PlayType playType) {
		this.mMedianame = medianame;
		this.mFspUrl = fspUrl;
		this.mHashid = P2PUtils.getP2PHashIdByFspurl(mFspUrl);
		// 根据 fsp url 中的 vt 参数决定任务类型
		if (this.mFspUrl.contains("vt=3")) {
		    // Checked before vt=2, so a url holding both becomes SMALL_VIDEO_TASK; contains is a
		    // plain substring test, so vt=30 also matches here.
		    this.mTaskType = TaskType.SMALL_VIDEO_TASK;
		}else if (this.mFspUrl.contains("vt=2")) {
		    this.mTaskType = TaskType.LIVE_TASK;
		}else {
		    // A url with vt=1 or with no vt at all lands here.
		    this.mTaskType = TaskType.VIRTUAL_TASK;
		}
		this.mPlayType = playType;
	}

	public String getHashid() {
		return this.mHashid;
	}

	public String getMedianame() {
		return mMedianame;
	}

	public PlayType getPlayType() {
		return this.mPlayType;
	}

	public void setPlayType(PlayType playType) {
		this.mPlayType = playType;
	}
	
	public TaskType getTaskType() {
	    return this.mTaskType;
	}
	

}

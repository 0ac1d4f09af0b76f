package com.obrilor.video.mobile.p2p;

/**
 * P2PTaskInfo 任务列表中的一项(简要信息), 由内核回调填写
 */
public class P2PTaskInfo {

    // 任务 hash id
    String hash_id_;
    // 下载进度
    int download_progress_;

    public String getHash_id_() {
	return hash_id_;
    }

    public int getDownload_progress_() {
	return download_progress_;
    }
}

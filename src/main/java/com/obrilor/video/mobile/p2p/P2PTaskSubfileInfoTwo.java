/*
 * Carries details of one sub-task: its hash id, relative file name, long size and int progress;
 * each setter stores its argument unchanged, and unset fields stay null or 0.
 */
package com.obrilor.video.mobile.p2p;

/**
 * other P2PTaskSubfileInfo(以子任务为单位) 子任务详细信息
 * */
public class P2PTaskSubfileInfoTwo {

    // 子任务hashid
    String hash_id_;
    // 子任务名称(相对路径的文件名)
    String sub_file_name_;
    // 子任务大小
    long size_;
    // 子任务进度
    int progress_;

    public String getHash_id_() {
	return hash_id_;
    }

    public void setHash_id_(String hash_id) {
	this.hash_id_ = hash_id;
    }

    public String getSub_file_name_() {
	return sub_file_name_;
    }

    public void setSub_file_name_(String sub_file_name) {
	this.sub_file_name_ = sub_file_name;
    }

    public long getSize_() {
	return size_;
    }

    /**
     * size_ is a long, so sizes above 2147483647 bytes fit.
     */
    public void setSize_(long size) {
	this.size_ = size;
    }

    public int getProgress_() {
	return progress_;
    }

    public void setProgress_(int progress) {
	this.progress_ = progress;
    }

}

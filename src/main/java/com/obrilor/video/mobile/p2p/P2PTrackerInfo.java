/*
 * Tracks the state of one assigned tracker: retry count, next retry time, tracker address and a
 * status text; each setter stores its argument unchanged.
 */
package com.obrilor.video.mobile.p2p;

/**
 * P2PTrackerInfo 这个数据类存放分配的tracker的信息
 */

public class P2PTrackerInfo {

    // 尝试次数
    int retry_;
    // 下次尝试时间
    int next_time_;
    // tracker 的地址
    String tracker_;
    // tracker 当前的状态
    String status_;

    // get set 方法
    public int getRetry_() {
	return retry_;
    }

    public void setRetry_(int retry) {
	this.retry_ = retry;
    }

    public int getNext_time_() {
	return next_time_;
    }

    public void setNext_time_(int next_time) {
	this.next_time_ = next_time;
    }

    public String getTracker_() {
	return tracker_;
    }

    public void setTracker_(String tracker) {
	this.tracker_ = tracker;
    }

    public String getStatus_() {
	return status_;
    }

    /**
     * Unlike the int status codes in the task classes, this status is a String and stays null
     * until set.
     */
    public void setStatus_(String status) {
	this.status_ = status;
    }

}

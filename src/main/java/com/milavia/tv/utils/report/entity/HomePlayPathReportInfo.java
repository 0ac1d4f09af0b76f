/*
 * Immutable holder for one path record. The constructor sets five strings once, and they are
 * exposed only through getters. Nothing is validated, so any of them may be null.
 */
package com.milavia.tv.utils.report.entity;

/**
 * 首页到播放的路径上报
 */
public class HomePlayPathReportInfo {
	private String vt;
	private String mid;
	private String vid;
	private String lid;
	private String action;

	public HomePlayPathReportInfo(String vt, String mid, String vid, String lid, String action) {
		this.vt = vt;
		this.mid = mid;
		this.vid = vid;
		this.lid = lid;
		this.action = action;
	}

	public String getVt() {
		return vt;
	}

	public String getMid() {
		return mid;
	}

	public String getVid() {
		return vid;
	}

	public String getLid() {
		return lid;
	}

	public String getAction() {
		return action;
	}
}

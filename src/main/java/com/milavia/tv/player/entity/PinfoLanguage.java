/*
 * A serializable bean for one playable item: its ids, title, images and a set of stream address
 * strings, one per quality level. Each of the eleven fields is a String with a plain getter and
 * setter. None of them checks its input, so nulls and empty strings are stored and returned
 * unchanged. Nothing here relates the address fields to each other.
 */
package com.milavia.tv.player.entity;

import java.io.Serializable;

public class PinfoLanguage  implements Serializable
{
	/**
	 * Kept fixed so that saved instances still deserialize after rebuilds; changing it makes
	 * earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3068255158260773435L;
	private String serialid;
	//序号（用于集序号不是数字类型  1，2，3… 使用 index 区分）
	private String index;
	//标题
	private String title;
	//任务名称
	private String taskname;
	//封面图片
	private String  picurl;
	//视频帧图片
	private String shot;
	private String tv;
	//优清地址
	private String dvd;
	//高清地址
	private String high_dvd;
	//超清地址
	private String super_dvd;
	//蓝光地址
	private String s_super_dvd;
	public String getSerialid() {
		return serialid;
	}
	public void setSerialid(String serialid) {
		this.serialid = serialid;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTaskname() {
		return taskname;
	}
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getShot() {
		return shot;
	}
	public void setShot(String shot) {
		this.shot = shot;
	}
	public String getTv() {
		return tv;
	}
	public void setTv(String tv) {
		this.tv = tv;
	}
	public String getDvd() {
		return dvd;
	}
	public void setDvd(String dvd) {
		this.dvd = dvd;
	}
	public String getHigh_dvd() {
		return high_dvd;
	}
	public void setHigh_dvd(String high_dvd) {
		this.high_dvd = high_dvd;
	}
	public String getSuper_dvd() {
		return super_dvd;
	}
	public void setSuper_dvd(String super_dvd) {
		this.super_dvd = super_dvd;
	}
	public String getS_super_dvd() {
		return s_super_dvd;
	}
	public void setS_super_dvd(String s_super_dvd) {
		this.s_super_dvd = s_super_dvd;
	}
	@Override
	public String toString() {
		// String concatenation prints unset fields as "null" instead of throwing, so this works on
		// a half-filled object, and PlayingInfo.toString depends on it when printing its arrays.
		return "PinfoLanguage [serialid=" + serialid + ", index=" + index
				+ ", title=" + title + ", taskname=" + taskname + ", picurl="
				+ picurl + ", shot=" + shot + ", tv=" + tv + ", dvd=" + dvd
				+ ", high_dvd=" + high_dvd + ", super_dvd=" + super_dvd
				+ ", s_super_dvd=" + s_super_dvd + "]";
	}
	
	
}

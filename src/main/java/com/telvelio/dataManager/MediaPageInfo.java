/*
 * Holds the values of one media detail page as plain fields with matching getters and setters,
 * plus a toString that prints every field. Nothing is validated or computed: setters store what
 * they are given, and the int fields read 0 until set. As the class is Serializable, serializing
 * an instance also serializes the arrays, maps and TorrentsInfo, Relate_media and Staff_item
 * objects it holds, so those types must be serializable as well. No serialVersionUID is declared,
 * so the default one is derived from the class structure and changes when fields are added or
 * removed.
 */
package com.telvelio.dataManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * json解析的最终宿主
 * 
 */
public class MediaPageInfo implements Serializable {

	//媒体类型
	private String mtype;
	//媒体id
	private String mediaid;
	//影片 名称_cn
	private String name_cn;

	//影片 地区
	private String[] countries;
	//影片 标签
	private String[] tags;
	//影片 上映时间
	private String releasedate;

	// 用户选中的剧集序号
	private String user_selected_index;
	//用户选中清晰度名称
	private String user_selected_clarity;
	//用户选中的语言
	private String user_selected_language;

	// 影片 评分
	private String karma;

	// 影片 海报地址
	private String p_pic;

	// 影片 截图
	private String s_pic;

	// 影片介绍
	private String plots;

	// 影片 播放次数
	private String playnum;

	// 影片 是否连载完
	private Boolean isfinish;

	// 影片 播放顺序
	private String order_type;

	// 影片 清晰度列表
	private HashMap<String, String> clarity_map;

	//影片 语言列表
	private HashMap<String, String> lang_map;

	//影片 资源列表
	private TorrentsInfo[] torrents;

	//剧集或者相关影片
	private Relate_media[] relate_media;

	//演职人员列表
	private HashMap<String, Staff_item[]> staffs;

	//请求页面的时间
	private String time;

	// vip类型
	private int vip_type;

	// 归属地
	private String origin;

	// 用户类型
	private int user_type;

	// 播放位置
	private int play_position;

	public String getMtype() {
		return mtype;
	}

	/**
	 * The parameter name differs only in case; it sets mtype.
	 */
	public void setMtype(String mType) {
		this.mtype = mType;
	}

	public String getMediaid() {
		return mediaid;
	}

	public void setMediaid(String mediaid) {
		this.mediaid = mediaid;
	}

	public String getName_cn() {
		return name_cn;
	}

	public void setName_cn(String name_cn) {
		this.name_cn = name_cn;
	}

	/**
	 * Returns the stored array itself, so changes to its elements are seen by this object.
	 */
	public String[] getCountries() {
		return countries;
	}

	/**
	 * The array reference is kept as given, not copied; null is allowed.
	 */
	public void setCountries(String[] countries) {
		this.countries = countries;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String getReleasedate() {
		return releasedate;
	}

	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	public String getKarma() {
		return karma;
	}

	public void setKarma(String karma) {
		this.karma = karma;
	}

	public String getP_pic() {
		return p_pic;
	}

	public void setP_pic(String p_pic) {
		this.p_pic = p_pic;
	}

	public String getS_pic() {
		return s_pic;
	}

	public void setS_pic(String s_pic) {
		this.s_pic = s_pic;
	}

	public String getPlots() {
		return plots;
	}

	public void setPlots(String plots) {
		this.plots = plots;
	}

	public String getPlaynum() {
		return playnum;
	}

	public void setPlaynum(String playnum) {
		this.playnum = playnum;
	}

	/**
	 * A boxed Boolean: null means unset and is distinct from false, and unboxing a null value
	 * throws NullPointerException.
	 */
	public Boolean getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(Boolean isfinish) {
		this.isfinish = isfinish;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	/**
	 * Returns the live map, so callers that modify it change this object's state.
	 */
	public HashMap<String, String> getClarity_map() {
		return clarity_map;
	}

	public void setClarity_map(HashMap<String, String> clarity_map) {
		this.clarity_map = clarity_map;
	}

	public HashMap<String, String> getLang_map() {
		return lang_map;
	}

	public void setLang_map(HashMap<String, String> lang_map) {
		this.lang_map = lang_map;
	}

	/**
	 * Torrent and related-media arrays are stored by reference, like countries and tags.
	 */
	public TorrentsInfo[] getTorrents() {
		return torrents;
	}

	public void setTorrents(TorrentsInfo[] torrents) {
		this.torrents = torrents;
	}

	public Relate_media[] getRelate_media() {
		return relate_media;
	}

	public void setRelate_media(Relate_media[] relate_media) {
		this.relate_media = relate_media;
	}

	/**
	 * Each key maps to an array of Staff_item; both the map and its arrays are stored by
	 * reference.
	 */
	public HashMap<String, Staff_item[]> getStaffs() {
		return staffs;
	}

	public void setStaffs(HashMap<String, Staff_item[]> staffs) {
		this.staffs = staffs;
	}

	/**
	 * The selected index is held as a String, like the clarity and language selections.
	 */
	public void setUser_selected_index(String user_selected_index) {
		this.user_selected_index = user_selected_index;
	}

	public String getUser_selected_index() {
		return user_selected_index;
	}

	/**
	 * The time is kept as a String, with no parsing or format check.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser_selected_clarity() {
		return user_selected_clarity;
	}

	public void setUser_selected_clarity(String user_selected_clarity) {
		this.user_selected_clarity = user_selected_clarity;
	}

	public String getUser_selected_language() {
		return user_selected_language;
	}

	public void setUser_selected_language(String user_selected_language) {
		this.user_selected_language = user_selected_language;
	}

	/**
	 * A primitive int, so it reads 0 until set and 0 cannot be told apart from unset.
	 */
	public int getPlay_position() {
		return play_position;
	}

	public void setPlay_position(int play_position) {
		this.play_position = play_position;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	/**
	 * Like user_type and play_position, this defaults to 0 when never set.
	 */
	public int getVip_type() {
		return vip_type;
	}

	public void setVip_type(int vip_type) {
		this.vip_type = vip_type;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	@Override
	public String toString() {
		// Arrays are printed through Arrays.toString, giving element lists instead of identity
		// hashes; null fields print as null, and TorrentsInfo and Relate_media elements use their
		// own toString.
		return "MediaPageInfo [mtype=" + mtype + ", mediaid=" + mediaid + ", name_cn=" + name_cn + ", countries="
				+ Arrays.toString(countries) + ", tags=" + Arrays.toString(tags) + ", releasedate=" + releasedate
				+ ", karma=" + karma + ", p_pic=" + p_pic + ", s_pic=" + s_pic + ", plots=" + plots + ", playnum="
				+ playnum + ", isfinish=" + isfinish + ", order_type=" + order_type + ", clarity_map=" + clarity_map
				+ ", lang_map=" + lang_map + ", torrents=" + Arrays.toString(torrents) + ", relate_media="
				+ Arrays.toString(relate_media) + ", staffs=" + staffs + ", time=" + time + ", vip_type=" + vip_type
				+ ", origin=" + origin + ", user_type=" + user_type + ", user_selected_index=" + user_selected_index
				+ ", user_selected_clarity=" + user_selected_clarity + ", user_selected_language="
				+ user_selected_language + ", play_position=" + play_position + "]";
	}

}

/*
 * Serializable playback state. It holds the media's identity and display data, whether every
 * episode or only one plays, and the user's chosen language, episode and quality. It also holds
 * the list of supported languages, four arrays of PinfoLanguage entries, related media and a play
 * position. The setters store values as given, and the array getters return the stored arrays, not
 * copies, so callers share and can change them. toString prints the whole structure, each
 * PinfoLanguage element included.
 */
package com.milavia.tv.player.entity;

import java.io.Serializable;
import java.util.Arrays;

public class PlayingInfo  implements Serializable
{
	/**
	 * Must stay unchanged for earlier serialized PlayingInfo objects to load; PinfoLanguage and
	 * RelatedMedia must also be serializable, or writing a filled instance throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = -6925514517102495165L;
	private String mid; 				  //媒体id，唯一标识
	private String name_cn;				 //播放内容名称
	private String picture;				//封面图片
	private String mtype;				//媒体类型
	/**
	 * As a primitive this defaults to false, so an object never given a value plays a single
	 * episode and depends on tornum being set.
	 */
	private boolean isall;				  //true 所有集数   false只播放一集
	/**
	 * The class does not enforce the isall rule; when isall is false and this is null, the value
	 * simply stays null.
	 */
	private String tornum;				//播放的集数  如果isall为false就需要指定一集
	private String user_selected_language;//用户选择的语言
	private String user_selected_index;   //用户选择的集数
	private String user_selected_clarity; //用户选择的视频格式(高清，超清等)
	/**
	 * The class does not link the names in this array to any of the four PinfoLanguage arrays
	 * below.
	 */
	private String 			[]pinfo_language;  //支持语言
	private PinfoLanguage 	[]pinfo_language_none;
	private PinfoLanguage 	[]pinfo_language_gylang;
	private PinfoLanguage 	[]pinfo_language_yylang;
	private PinfoLanguage 	[]pinfo_language_yslang;
	private RelatedMedia  	[]relate_media;  //相关推荐
	/**
	 * Defaults to 0 when never set; the unit is not fixed by this class.
	 */
	private int 			play_position;    //播放位置
	
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getName_cn() {
		return name_cn;
	}
	public void setName_cn(String name_cn) {
		this.name_cn = name_cn;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public boolean getIsall() {
		return isall;
	}
	public void setIsall(boolean isall) {
		this.isall = isall;
	}
	public String getTornum() {
		return tornum;
	}
	public void setTornum(String tornum) {
		this.tornum = tornum;
	}
	
	public String getUser_selected_language() {
		return user_selected_language;
	}
	public void setUser_selected_language(String user_selected_language) {
		this.user_selected_language = user_selected_language;
	}
	public String getUser_selected_index() {
		return user_selected_index;
	}
	public void setUser_selected_index(String user_selected_index) {
		this.user_selected_index = user_selected_index;
	}
	public String getUser_selected_clarity() {
		return user_selected_clarity;
	}
	public void setUser_selected_clarity(String user_selected_clarity) {
		this.user_selected_clarity = user_selected_clarity;
	}
	/**
	 * Returns the stored array itself, so changing an element here changes this object.
	 */
	public String [] getPinfo_language() {
		return pinfo_language;
	}
	/**
	 * Keeps the caller's reference rather than a copy, so later edits to the passed array show up
	 * here.
	 */
	public void setPinfo_language(String [] pinfo_language) {
		this.pinfo_language = pinfo_language;
	}
	public PinfoLanguage[] getPinfo_language_none() {
		return pinfo_language_none;
	}
	public void setPinfo_language_none(PinfoLanguage[] pinfo_language_none) {
		this.pinfo_language_none = pinfo_language_none;
	}
	public PinfoLanguage[] getPinfo_language_gylang() {
		return pinfo_language_gylang;
	}
	public void setPinfo_language_gylang(PinfoLanguage[] pinfo_language_gylang) {
		this.pinfo_language_gylang = pinfo_language_gylang;
	}
	public PinfoLanguage[] getPinfo_language_yylang() {
		return pinfo_language_yylang;
	}
	public void setPinfo_language_yylang(PinfoLanguage[] pinfo_language_yylang) {
		this.pinfo_language_yylang = pinfo_language_yylang;
	}
	public PinfoLanguage[] getPinfo_language_yslang() {
		return pinfo_language_yslang;
	}
	public void setPinfo_language_yslang(PinfoLanguage[] pinfo_language_yslang) {
		this.pinfo_language_yslang = pinfo_language_yslang;
	}
	/**
	 * Like the other array getters, this returns the shared array and may return null if it was
	 * never set.
	 */
	public RelatedMedia[] getRelate_media() {
		return relate_media;
	}
	public void setRelate_media(RelatedMedia[] relate_media) {
		this.relate_media = relate_media;
	}
	public int getPlay_position() {
		return play_position;
	}
	public void setPlay_position(int play_position) {
		this.play_position = play_position;
	}
	@Override
	public String toString() {
		// Arrays.toString prints "null" for an unset array and calls each element's toString. For
		// example, one PinfoLanguage entry expands into its full field list inside the brackets,
		// so the output grows with the episode count.
		return "PlayingInfo [mid=" + mid + ", name_cn=" + name_cn
				+ ", picture=" + picture + ", mtype=" + mtype + ", isall="
				+ isall + ", tornum=" + tornum + ", user_selected_language="
				+ user_selected_language + ", user_selected_index="
				+ user_selected_index + ", user_selected_clarity="
				+ user_selected_clarity + ", pinfo_language="
				+ Arrays.toString(pinfo_language) + ", pinfo_language_none="
				+ Arrays.toString(pinfo_language_none)
				+ ", pinfo_language_gylang="
				+ Arrays.toString(pinfo_language_gylang)
				+ ", pinfo_language_yylang="
				+ Arrays.toString(pinfo_language_yylang)
				+ ", pinfo_language_yslang="
				+ Arrays.toString(pinfo_language_yslang) + ", relate_media="
				+ Arrays.toString(relate_media) + ", play_position="
				+ play_position + "]";
	}
	
}

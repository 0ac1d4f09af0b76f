/*
 * Info codes for player events, grouped by range: 7xx for loading states given as START/END pairs,
 * 80x for switches of definition, site or base player, 90x for base-player fallback stages, and
 * 1000 upward for display modes, the play button, missing streams, seek limits and the codec
 * library check.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant$IOnInfoType {
	/**
	 * RELOADING 是指 即时扭动进度条后的自动重新加载,下面是三种情况下的区别 
	 * 1.BUFFERING 指自动播放下一个片段时，
	 * 开始加载；直到真正播放该片段时才结束BUFFERING 
	 * 2.LOADING_NEXTSEG 指自动播放下一个片段时，开始加载
	 * ；开始播放该片段时就结束LOADING_NEXTSEG 
	 * 3.RELOADING指即时扭动进度条的自动重新加载结束，用于即时扭动进度条后的自动重新加载 
	 * 
	 * 播放过程中多次调用BUFFERING_START-BUFFERING_END时，需要注意这些函数调用之间时间的间隔
	 * 
	 */
	public static final int INFO_BUFFERING_START = 701;
	/**
	 * Each END code is its START code plus one, as with the reloading, next-segment and site pairs
	 * below.
	 */
	public static final int INFO_BUFFERING_END = 702;
	
	public static final int INFO_RELOADING_START = 703; 
	public static final int INFO_RELOADING_END = 704;

	public static final int INFO_LOADING_NEXTSEG_START = 711;
	public static final int INFO_LOADING_NEXTSEG_END = 712;
	
	// Site start and end
	public static final int INFO_SWITCH_SITE_START = 721;
	public static final int INFO_SWITCH_SITE_END = 722;
	
	// Definition
	public static final int INFO_SWITCH_DEFINITION = 801;

	// Site
	public static final int INFO_SWITCH_SITE = 802;

	public static final int INFO_SWITCH_BASE_PLAYER = 803;

	// 播放降级baseplayer激活前 900;
	public static final int INFO_BASEPLAYER_TRY = 900;

	// 播放降级baseplayer激活后 901;
	public static final int INFO_BASEPLAYER_ERROR = 901;

	public static final int INFO_LEFTEYEMODE_UPDATE = 1000;

	public static final int INFO_3DMODE_UPDATE = 1001;

	// 显示播放按钮
	public static final int INFO_SHOW_PLAY_BUTTON = 1010;

	// 设置截取的无视频流的文件不可seek整片
	public static final int INFO_NO_VIDEO_STREAM = 1013;

	// 设置截取的无音频流的文件不可seek整片
	public static final int INFO_NO_AUDIO_STREAM = 1014;

	// 无法seek整片
	public static final int INFO_CANT_SEEK_ALLTIME = 1015;

	// 整片中无法seek到该时间点
	public static final int INFO_CANT_SEEK_THISTIME = 1016;
	
	public static final int INFO_CHECK_CODEC_LIB_PACKAGE = 1020;
}

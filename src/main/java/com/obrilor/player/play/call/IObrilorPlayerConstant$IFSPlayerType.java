/*
 * Playback-type ints in bands: 1 for merging, 10 to 12 for multi-segment play, 20 to 23 for
 * single-segment and linked play; each value must stay unique.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant$IFSPlayerType {
	public static final int TYPE_MERGER = 1; // 合并片段类型
	public static final int TYPE_ONLINE_MULTISEG = 10; // 在线方式多片段连播
	public static final int TYPE_DOWNLOAD_MULTISEG = 11; // 边下边播多片段连播
	public static final int TYPE_P2P_MULTISEG = 12; // p2p多片段连播
	public static final int TYPE_WEB_ASSOC_SIMPLE = 20; // 联系连播
	public static final int TYPE_LOCAL_SIMPLE = 21; // 本地连续单片段
	public static final int TYPE_LOCAL_ASSOC_SIMPLE = 22; // 本地关联连播
	public static final int TYPE_LOCAL_AD_SIMPLE = 23; // 本地广告连续单片段
}

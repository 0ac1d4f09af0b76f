package com.obrilor.player.play.call;

/**
 * Types accepted by ObrilorPlayerFactory. TYPE_NONE is rejected by isValidBasePlayerType.
 */
public interface IObrilorPlayerConstant$IBasePlayerType {
	public static final int TYPE_NONE = 0; // 逻辑上的概念
	public static final int TYPE_SYS = 1; // Android系统播放器
	public static final int TYPE_SOFT = 2; // ffmpeg播放器
	public static final int TYPE_SOHU = 3; // 搜狐播放器
}

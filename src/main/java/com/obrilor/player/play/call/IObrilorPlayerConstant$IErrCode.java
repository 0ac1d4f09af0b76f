/*
 * Integer error codes in bands of a hundred: 10000s for play path and redirect, 10100s system
 * player, 10200s player core, 10300s web items and segments, with ERRO_DEFAULT far below at
 * -1000000. Interface fields are public static final even without those words.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant$IErrCode{
	static final int ERR_BASE_FAILED_PLAYPATH = 10000;
	static final int ERR_BASE_FAILED_REDIRECT_URL = 10001;
	
	static final int ERR_SYS_ERRORNOTIFY = 10100;
	static final int ERR_SYS_VIDEO_SIZE_ZERO = 10101;
	
	

	static final int ERR_PLAYERCORE_ERRORNOTIFY = 10200;
	static final int ERR_PLAYERCORE_FAILEDTO_OPENURL3 = 10201;
	
	
	static final int ERR_PLAYERCORE_FAILEDTO_PREPARE = 10202;
	static final int ERR_PLAYERCORE_CHANGE_DECODER = 10204;
	
	/**
	 * Values are not declared in numeric order, so check by value before adding a code.
	 */
	static final int ERR_PLAYERCORE_FAILEDTO_ASYNC_LOAD = 10203;	//异步加载视频信息失败
	
	static final int ERR_SYS_TIMEOUT_WAIT_ONVIDEOSIZECHANGED = 10102;
	
	static final int ERR_FAILEDTO_GETSITEWEBITEMS = 10300;
	static final int ERR_FAILEDTO_CRACK_WEBITEM = 10301;
	static final int ERR_SUBITEM_IS_NULL = 10302;
	static final int ERR_FAILEDTO_PLAYONCRACKSUCCESS = 10311;
	static final int ERR_FAILEDTO_INIT_SEGMENT = 10312;
	static final int ERR_FAILEDTO_PLAY_SEGMENT = 10313;
	
	static final int ERRO_DEFAULT = -1000000;
}

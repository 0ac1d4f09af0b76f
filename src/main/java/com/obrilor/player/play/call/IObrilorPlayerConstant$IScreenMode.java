/*
 * Screen scaling modes numbered 0 to 6 with no gaps; UNKOWN_MODE in IObrilorPlayerConstant, at -1,
 * lies outside them.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant$IScreenMode {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_FIT = 1;
	public static final int MODE_FULL = 2;
	public static final int MODE_CLIP = 3;
	public static final int MODE_ORIGINAL = 4;
	public static final int MODE_KEEP_VIDEO_RATION_SCALE = 5;
	public static final int MODE_PREFER_SIZE = 6;
}

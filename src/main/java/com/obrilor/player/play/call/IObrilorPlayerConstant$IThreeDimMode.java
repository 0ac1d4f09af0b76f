/*
 * 3D display modes as consecutive ints from 0 to 8, with THREE_DIM_NONE taking 0; a new mode would
 * take 9 to keep values unique.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant$IThreeDimMode {
	public static final int THREE_DIM_NONE = 0;

	public static final int THREE_DIM_LUMA = 1;

	public static final int THREE_DIM_RB = 2;

	public static final int THREE_DIM_BG = 3;

	public static final int THREE_DIM_RG = 4;

	public static final int THREE_DIM_REDCYAN = 5;

	public static final int THREE_DIM_GREENMAGENTA = 6;

	public static final int THREE_DIM_MANGENTAGREEN = 7;

	public static final int THREE_DIM_BROWNBLUE = 8;
}

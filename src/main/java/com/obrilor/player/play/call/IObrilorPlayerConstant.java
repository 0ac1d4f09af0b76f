/*
 * UNKOWN_MODE is -1, below every screen-mode and 3D-mode value.
 */
package com.obrilor.player.play.call;

public interface IObrilorPlayerConstant {
	public static final int UNKOWN_MODE = -1;
}

/*
 * Holds one process-wide flag for system decoding, true by default, behind static accessors.
 */
package com.obrilor.player.utils;

public class PlayHelper {
	public static boolean isNeedSystemDecode = true;

	public static boolean isNeedSystemDecode() {
		return isNeedSystemDecode;
	}

	public static void setNeedSystemDecode(boolean isNeedSystemDecode) {
		PlayHelper.isNeedSystemDecode = isNeedSystemDecode;
	}
}

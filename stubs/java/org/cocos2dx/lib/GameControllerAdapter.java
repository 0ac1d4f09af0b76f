/*
 * Stand-in for the Cocos2d-x engine's game-controller adapter (org.cocos2dx.lib.GameControllerAdapter).
 * nativeControllerConnected is the game's native: it is kept, as evalString keeps scripts.
 */
package org.cocos2dx.lib;

public class GameControllerAdapter {
	public static void nativeControllerConnected(String vendorName, int controller) {
		Cocos2dxJavascriptJavaBridge.keep("nativeControllerConnected(" + vendorName + "," + controller + ")");
	}
}

/*
 * Stand-in for the game's native bridge (cn.ott.funtv.JniCallback, natives of the game's library).
 * nativeTest2Callback evaluates a script in the game: here it is kept with the engine's scripts.
 */
package cn.ott.funtv;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JniCallback {
	public static void nativeTest2Callback(String script, String arg) {
		Cocos2dxJavascriptJavaBridge.keep(script);
	}

	public static void purgeDirector() {
		Cocos2dxJavascriptJavaBridge.keep("purgeDirector()");
	}
}

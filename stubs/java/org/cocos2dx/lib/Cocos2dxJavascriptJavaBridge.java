/*
 * Stand-in for the Cocos2d-x engine's JS bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge).
 * The real one hands each script to the game's JS engine; this one plays no JS: it keeps each
 * script, in order, in SCRIPTS where a run or test can read it, and logs it.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
	/** Every script handed to the game, in order (evalString, JniCallback and the game's natives). */
	public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

	public static int evalString(String value) {
		keep(value);
		return 1;
	}

	/** Keeps one script or native call that the game was given. */
	public static void keep(String value) {
		SCRIPTS.add(value);
		Log.i("Cocos2dxJavascriptJavaBridge", String.valueOf(value));
	}
}

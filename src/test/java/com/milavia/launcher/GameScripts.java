package com.milavia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/** Reads the scripts that the program handed to the game. */
public final class GameScripts {

	/** The argument of a script call(arg), parsed. */
	public static Object arg(String script) {
		return JSON.parse(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
	}

	/** Runs the main looper until a script starting with prefix was handed to the game; removes and returns it. */
	public static String waitFor(String prefix) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
				for (String s : Cocos2dxJavascriptJavaBridge.SCRIPTS) {
					if (s.startsWith(prefix)) {
						Cocos2dxJavascriptJavaBridge.SCRIPTS.remove(s);
						return s;
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no script " + prefix + " in " + Cocos2dxJavascriptJavaBridge.SCRIPTS);
	}
}

package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.BackEnd;

/**
 * The start: the host's part and no more. Starts the replacement back end, launches the launcher as Android does,
 * runs the main looper for a few seconds (the game asks to hide the splash once it is up), then prints the scripts
 * the program handed to the game and what it logged. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		BackEnd.start();
		AppActivity activity = Launcher.start();
		for (int i = 0; i < 40; i++) {
			if (i == 10) {
				// the game, loaded, asks
				AppActivity.hideWelcomeSplash();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		boolean splash = false;
		for (int i = 0; i < frame.getChildCount(); i++) {
			splash |= frame.getChildAt(i) instanceof ImageView;
		}
		System.out.println("==== splash " + (splash ? "shown" : "hidden"));
		List<String> scripts;
		synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
			scripts = new ArrayList<String>(Cocos2dxJavascriptJavaBridge.SCRIPTS);
		}
		System.out.println("==== scripts handed to the game (" + scripts.size() + ")");
		for (String script : scripts) {
			System.out.println(script);
		}
		System.out.println("==== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("  VDIWEA".charAt(item.type) + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
		}
	}
}

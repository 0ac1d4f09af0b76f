/*
 * Checks that an outside start, either a broadcast to AppStartReceiver or a start command to
 * AppStartService carrying a Bundle with a mediaID, makes the app start its launcher activity in a
 * new task. Each test sends the request; launchStarted() then collects the started intent and
 * launches it. The test waits for the game's script fun.startByPartner('media_detail') and checks
 * that the media URL handed to the game ends in the requested id.
 */
package com.milavia.tv.start;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.WebDataManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;

/** Another app starts the launcher on a media through the receiver or the service. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private FunApplication app;

	@Before
	public void setUp() throws Exception {
		BackEnd.start();
		// Emptied so that waitFor only matches scripts that this test ran.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		app = FunApplication.getInstance();
	}

	@After
	public void tearDown() {
		// The splash of a launcher started by the test is hidden before the next test.
		if (AppActivity.getCocosActivity() != null) {
			((AppActivity) AppActivity.getCocosActivity()).hideSplash();
		}
		// Sets the start tag back to 1, so a value left by an outside start here does not reach
		// later tests.
		ConstantUtil.setStartApkTag(1);
	}

	/**
	 * Only the mediaID key is filled; the receiver and the service both read the Bundle from the
	 * "mediaInfo" extra.
	 */
	private static Bundle media(String id) {
		Bundle mediaInfo = new Bundle();
		mediaInfo.putString("mediaID", id);
		return mediaInfo;
	}

	/** Waits for the activity that the start component started, checks it and launches it as Android does. */
	private void launchStarted() throws Exception {
		// The start may be posted, so the looper is idled and the intent looked for again every 20
		// ms, for 10 s at most.
		long end = System.currentTimeMillis() + 10000;
		Intent started = shadowOf(app).getNextStartedActivity();
		while (started == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(new ComponentName("com.milavia.tv", AppActivity.class.getName()), started.getComponent());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity, as it is from a receiver or a service.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Launcher.start(started);
	}

	@Test
	public void theReceiverStartsTheLauncherOnTheMedia() throws Exception {
		// The explicit component sends the broadcast straight to AppStartReceiver.
		app.sendBroadcast(new Intent("com.partner.OPEN").setComponent(new ComponentName(app, AppStartReceiver.class))
				.putExtra("mediaInfo", media("101")));
		launchStarted();
		waitFor("fun.startByPartner('media_detail')");
		assertEquals("http://ott-api.example/api/v3/subject/101", WebDataManager.cocosGetMediaUrl());
	}

	@Test
	public void theServiceStartsTheLauncherOnTheMedia() throws Exception {
		// Runs create and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(AppStartService.class, new Intent(app, AppStartService.class).putExtra("mediaInfo", media("102")))
				.create().startCommand(0, 1);
		launchStarted();
		waitFor("fun.startByPartner('media_detail')");
		assertEquals("http://ott-api.example/api/v3/subject/102", WebDataManager.cocosGetMediaUrl());
	}
}

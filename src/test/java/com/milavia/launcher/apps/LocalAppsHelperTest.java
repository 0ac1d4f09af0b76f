/*
 * Robolectric tests for LocalAppsHelper and LocalAppsObserver against the stub back end. setUp
 * installs two fake apps and clears the scripts handed to the game. Each test calls the helper and
 * then reads the resulting script with waitFor, parsing its argument with arg. The tests cover
 * listing with stored icons, usage history, permissions and posters from the launcher service, and
 * package broadcasts held back until a surface exists.
 */
package com.milavia.launcher.apps;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.InstalledApps;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class LocalAppsHelperTest {
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		// Clearing the scripts keeps waitFor from matching a script left over from an earlier
		// test.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		InstalledApps.install("com.example.video", "影视大全", 10, "1.0");
		InstalledApps.install("com.example.news", "新闻", 3, "3.0");
	}

	/**
	 * A later entry with the same package name overwrites an earlier one; the casts fail if the
	 * argument is not an array of objects.
	 */
	static Map<String, JSONObject> byPackage(Object apps) {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		for (Object app : (JSONArray) apps) {
			map.put(((JSONObject) app).getString("packageName"), (JSONObject) app);
		}
		return map;
	}

	@Test
	public void installedAppsAreStoredWithTheirIconsAndListedForTheGame() {
		LocalAppsHelper.initLocalApps();
		// One image-loaded script is expected per installed app; the loop does not depend on which
		// icon comes first.
		for (int i = 0; i < 2; i++) {
			String icon = ((JSONObject) arg(waitFor("launcher.eventCenter.onImageLoaded("))).getString("url");
			// 48 is the icon size InstalledApps creates, so this proves the stored file is the
			// app's own icon.
			assertEquals(48, BitmapFactory.decodeFile(icon).getWidth());
		}
		LocalAppsHelper.getAllLocalApps();
		Map<String, JSONObject> apps = byPackage(arg(waitFor("launcher.eventCenter.onGetLocalApps(")));
		assertEquals(2, apps.size());
		JSONObject video = apps.get("com.example.video");
		assertEquals("影视大全", video.getString("name"));
		assertEquals(10, video.getIntValue("versionCode"));
		assertEquals("1.0", video.getString("versionName"));
		assertEquals(2, video.getIntValue("installType"));
		assertFalse(video.getBooleanValue("permission"));
		// For this app the listed icon path is the package name itself.
		assertEquals("com.example.news", apps.get("com.example.news").getString("iconPath"));

		InstalledApps.uninstall("com.example.news");
		// Re-initialising after the uninstall must drop the removed app, leaving one entry.
		LocalAppsHelper.initLocalApps();
		assertEquals(1, LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL).size());
	}

	@Test
	public void usageHistoryListsInstalledAppsNewestFirstAndIsCleared() throws Exception {
		LocalAppsHelper.recordAppOperationOpen("com.example.video");
		// The pause gives the two opens distinct times, so the newest-first order can be asserted.
		Thread.sleep(5);
		LocalAppsHelper.recordAppOperationOpen("com.example.news");
		// A package that is not installed is recorded but left out of the history, which is why
		// two entries are expected.
		LocalAppsHelper.recordAppOperationOpen("com.example.gone");
		LocalAppsHelper.getAllAppsHistory();
		JSONArray history = (JSONArray) arg(waitFor("onGetAppHistory("));
		assertEquals(2, history.size());
		assertEquals("com.example.news", history.getJSONObject(0).getString("packageName"));
		assertEquals("新闻", history.getJSONObject(0).getString("name"));

		LocalAppsHelper.recordAppOperationDelete("com.example.news");
		LocalAppsHelper.getAllAppsHistory();
		// The remaining package names are compared as parsed JSON arrays, so only content and
		// order matter.
		assertEquals(JSON.parse("['com.example.video']"), JSON.parse(JSON.toJSONString(
				((JSONArray) arg(waitFor("onGetAppHistory("))).stream().map(a -> ((JSONObject) a).getString("packageName")).toArray())));

		LocalAppsHelper.clearAppOperationHistory();
		LocalAppsHelper.getAllAppsHistory();
		// After clearing, the history script's argument must be an empty array.
		assertEquals(new JSONArray(), arg(waitFor("onGetAppHistory(")));
	}

	@Test
	public void theLauncherServiceGivesPermissionAndPosterToItsApps() throws Exception {
		LocalAppsHelper.initLocalApps();
		LocalAppsHelper.updateLocalAppsInfoWithThread();
		long end = System.currentTimeMillis() + 10000;
		// The update runs on its own thread, so the permission is polled for up to 10 s.
		while (LocalAppsHelper.getPermission("com.example.video") != 1 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, LocalAppsHelper.getPermission("com.example.video"));
		assertEquals("/poster/com.example.video.png", LocalAppsHelper.getPosterUrl("com.example.video"));
		assertEquals(0, LocalAppsHelper.getPermission("com.example.news"));
		// The request sent to the launcher service lists every local app with its version code,
		// including the news app, which gets no permission.
		JSONArray sent = JSON.parseObject(backEnd.received("ott-api.launcher.example", "/launcher-service/").get(0).bodyText())
				.getJSONArray("appInfos");
		assertEquals(3, byPackage(sent).get("com.example.news").getIntValue("versionCode"));
	}

	@Test
	public void packageBroadcastsUpdateTheAppsAndTellTheGameOnceItHasASurface() {
		LocalAppsHelper.initLocalApps();
		LocalAppsObserver observer = new LocalAppsObserver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
		filter.addDataScheme("package");
		FunApplication app = FunApplication.getInstance();
		app.registerReceiver(observer, filter);
		// With no surface and hasUpdate reset, the added package must be held back instead of
		// being sent as a state change.
		Cocos2dxGLSurfaceView.mHasSurface = false;
		LocalAppsObserver.hasUpdate = false;

		InstalledApps.install("com.example.racing", "极速赛车", 3, "1.0.3");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racing")));
		// Running the main looper delivers the broadcast to the observer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("极速赛车", byPackage(LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL)).get("com.example.racing").getString("name"));
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("onAppStateChanged"));
		// Creating the surface releases the held change, as the state-1 script below shows.
		LocalAppsObserver.onSurfaceCreate();
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.racing', 1);");
		assertTrue(LocalAppsObserver.hasUpdate);
		LocalAppsUI.refreshAppsTable();
		assertTrue(byPackage(arg(waitFor("launcher.eventCenter.onGetLocalApps("))).containsKey("com.example.racing"));

		Cocos2dxGLSurfaceView.mHasSurface = true;
		// A removal marked as replacing must leave the video app listed, as the final assert
		// checks.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.video"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		InstalledApps.uninstall("com.example.racing");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing")));
		// With a surface present, the real removal is sent at once, with state 2.
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.racing', 2);");
		Map<String, JSONObject> apps = byPackage(LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL));
		assertFalse(apps.containsKey("com.example.racing"));
		assertTrue(apps.containsKey("com.example.video"));
		// Unregistering keeps this observer from receiving other tests' broadcasts.
		app.unregisterReceiver(observer);
	}
}

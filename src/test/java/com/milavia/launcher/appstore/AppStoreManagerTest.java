/*
 * Tests AppStoreManager against the stub app store. setUp clears the static column cache, the
 * auto-upgrade launch flag, the APK download map and the active download tasks, so each test
 * starts with no catalogue and no downloads. It also installs two local apps. The helpers read the
 * local-info script and load the catalogue. The tests cover descriptions, catalogue loading
 * online, offline and from the cache, the market switch, merging local apps with store data and
 * downloads, and store image caching.
 */
package com.milavia.launcher.appstore;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.InstalledApps;
import com.milavia.launcher.apps.LocalAppsHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;
import tv.fun.launcher.download.ApkDownload;
import unnamed.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class AppStoreManagerTest {
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		// These statics survive between tests in one JVM, so they are reset here.
		AppStoreManager.sColumnInfoMap.clear();
		UpgradeManager.mHasLaunchAutoUpgrade = false;
		ApkDownload.sMap.clear();
		DownloadManager.getInstance().activeTasks.clear();
		InstalledApps.install("com.example.video", "影视大全", 10, "1.0");
		InstalledApps.install("com.example.news", "新闻", 3, "3.0");
	}

	/**
	 * Cuts the prefix and the final ')' to leave the JSON array passed to the game.
	 */
	static JSONArray initLocalInfos() {
		String script = waitFor("launcher.getAppManager().initLocalInfos(");
		return JSON.parseArray(script.substring("launcher.getAppManager().initLocalInfos(".length(), script.length() - 1));
	}

	/**
	 * The catalogue callback is followed by a permission-change event; consuming both keeps later
	 * waits from matching them. UpgradeManagerTest uses this too.
	 */
	static void loadColumns() {
		AppStoreManager.getColumnInfos();
		waitFor("appStoreLoadingCbStatic.getColumnInfosCallback(");
		waitFor("launcher.eventCenter.onAppsPermissionChanged()");
	}

	@Test
	public void anAppsDescriptionIsItsStoreBrief() {
		LocalAppsHelper.initLocalApps();
		loadColumns();
		assertEquals("极速赛车", AppDetailUtils.getAppDescription("com.example.racing"));
		// An app missing from the store gets the fixed fallback text.
		assertEquals("暂无简介", AppDetailUtils.getAppDescription("com.example.news"));
	}

	@Test
	public void theCatalogueShowsItsVisibleColumnsAndIsReplayedOffline() {
		ConnectivityManager cm = (ConnectivityManager) FunApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		LocalAppsHelper.initLocalApps();
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app offline; with nothing cached yet, the callback gets
		// null.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStoreManager.getColumnInfos();
		assertEquals("appStoreLoadingCbStatic.getColumnInfosCallback(null);", waitFor("appStoreLoadingCbStatic.getColumnInfosCallback("));

		shadowOf(cm).setActiveNetworkInfo(online);
		AppStoreManager.getColumnInfos();
		// Online, the two local apps are sent to the game before the column callback.
		assertEquals(2, initLocalInfos().size());
		String columns = waitFor("appStoreLoadingCbStatic.getColumnInfosCallback(");
		JSONArray shown = (JSONArray) arg(columns);
		assertEquals(2, shown.size());
		// The second visible column's first app is checked by its name.
		assertEquals("极速赛车", shown.getJSONObject(1).getJSONArray("appInfos").getJSONObject(0).getString("name"));
		waitFor("launcher.eventCenter.onAppsPermissionChanged()");
		// The video app, which is in the store, gains permission; the news app does not.
		assertEquals(1, LocalAppsHelper.getPermission("com.example.video"));
		assertEquals(0, LocalAppsHelper.getPermission("com.example.news"));

		shadowOf(cm).setActiveNetworkInfo(null);
		AppStoreManager.getColumnInfos();
		// Offline again, the cached callback is replayed unchanged, and only one catalogue request
		// ever reached the back end.
		assertEquals(columns, waitFor("appStoreLoadingCbStatic.getColumnInfosCallback("));
		assertEquals(1, backEnd.received("api.appstore.example", "/meedo-service/").size());
	}

	@Test
	public void theMarketSwitchIsAskedForThisChannelAndVersion() {
		AppStoreManager.getMarketSwitch();
		JSONObject result = (JSONObject) arg(waitFor("AppMarketSwitch.onResult("));
		assertEquals(200, result.getIntValue("retCode"));
		assertTrue(result.getBooleanValue("open"));
		// The market switch request carries the app version as a parameter, here "1.0".
		assertEquals("1.0", backEnd.received("api.appstore.example", "/meedo-admin/").get(0).params.get("version"));
	}

	@Test
	public void localAppsAreMergedWithTheStoreInfoAfterTheDownloads() throws Exception {
		LocalAppsHelper.initLocalApps();
		loadColumns();
		// The URL points at a missing file, so the download is polled until its state reads 193.
		ApkDownload.add("com.example.racing", "http://api.appstore.example/apk/missing.apk");
		long end = System.currentTimeMillis() + 10000;
		while (ApkDownload.getDownloadState("com.example.racing") != 193 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		AppStoreManager.getLocalAppsInfo(true);
		String script = waitFor("onLoadLocalAppsInfosSuccess(");
		// The boolean argument is echoed after the array, so the array is cut out between the
		// prefix and ", true);".
		assertTrue(script.endsWith(", true);"));
		JSONArray apps = JSON.parseArray(script.substring("onLoadLocalAppsInfosSuccess(".length(), script.length() - ", true);".length()));
		// The download comes first, with downloadState 4, followed by the two local apps.
		assertEquals(3, apps.size());
		assertEquals("com.example.racing", apps.getJSONObject(0).getString("packageName"));
		assertEquals(4, apps.getJSONObject(0).getIntValue("downloadState"));
		for (Object o : apps.subList(1, 3)) {
			JSONObject app = (JSONObject) o;
			boolean inStore = app.getString("packageName").equals("com.example.video");
			assertEquals(inStore, app.getBooleanValue("permission"));
			// Only the app the store knows gets permission and an APK URL; the other gets an empty
			// string.
			assertEquals(inStore ? "http://api.appstore.example/apk/com.example.video.apk" : "", app.getString("apkUrl"));
		}
		assertEquals(2, initLocalInfos().size());
		assertEquals("音乐盒", JSON.parseObject(AppStoreManager.getAppInfo("com.example.music")).getString("name"));
		// An unknown package yields an empty string instead of JSON.
		assertEquals("", AppStoreManager.getAppInfo("com.example.unknown"));
	}

	@Test
	public void storeImagesAreDownloadedOnceAndTheGameToldTheirPath() {
		// A relative path is fetched from the store host; the decoded widths, 64 and 128, tell the
		// icon from the poster.
		AppStoreManager.startDownloadImage("/icon/com.example.video.png", 1);
		String icon = ((JSONObject) arg(waitFor("launcher.eventCenter.onImageLoaded("))).getString("url");
		assertEquals(64, BitmapFactory.decodeFile(icon).getWidth());
		AppStoreManager.startDownloadImage("http://api.appstore.example/poster/com.example.music.png", 2);
		String poster = ((JSONObject) arg(waitFor("launcher.eventCenter.onImageLoaded("))).getString("url");
		assertEquals(128, BitmapFactory.decodeFile(poster).getWidth());
		AppStoreManager.startDownloadImage("/icon/com.example.video.png", 1);
		assertEquals(icon, ((JSONObject) arg(waitFor("launcher.eventCenter.onImageLoaded("))).getString("url"));
		// The repeated icon comes from disk, so exactly two requests reached the store host.
		assertEquals(2, backEnd.received("api.appstore.example", "/").size());

		AppStoreManager.startDownloadImage("/icon/com.example.unknown.png", 1);
		// Spins for at most 500 ms until the failing request is seen, and then checks that no file
		// was saved for it.
		long end = System.currentTimeMillis() + 500;
		while (backEnd.received("api.appstore.example", "/icon/com.example.unknown").isEmpty() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertFalse(new File(new File(icon).getParent(), "com.example.unknown.png").exists());
	}
}

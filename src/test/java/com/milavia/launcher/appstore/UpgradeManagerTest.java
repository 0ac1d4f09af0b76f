/*
 * Tests UpgradeManager with two installed apps, video at version 10 and music at version 5, and
 * auto upgrade turned off in setUp. The first test checks that the upgrade card names the video
 * app once the catalogue has loaded, in any locale, and disappears when auto upgrade is on. The
 * second uses the KeptSession shadow and the INSTALL_PACKAGES permission to check that auto
 * upgrade downloads the newer APK and commits it through an installer session.
 */
package com.milavia.launcher.appstore;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInstaller;

import com.alibaba.fastjson.JSON;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.InstalledApps;
import com.milavia.launcher.KeptSession;
import com.milavia.launcher.apps.LocalAppsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppStoreRoutes;
import stubserver.BackEnd;
import tv.fun.launcher.download.ApkDownload;
import unnamed.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

	@Before
	public void setUp() throws Exception {
		BackEnd.start();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		AppStoreManager.sColumnInfoMap.clear();
		UpgradeManager.mHasLaunchAutoUpgrade = false;
		UpgradeManager.setAutoUpgrade(false);
		ApkDownload.sMap.clear();
		DownloadManager.getInstance().activeTasks.clear();
		InstalledApps.install("com.example.video", "影视大全", 10, "1.0");
		InstalledApps.install("com.example.music", "音乐盒", 5, "1.5");
		LocalAppsHelper.initLocalApps();
	}

	@Test
	public void theUpgradeCardNamesTheAppsWithANewerStoreVersion() {
		AppStoreManagerTest.loadColumns();
		// With auto upgrade off and a newer store version for the video app, a card is needed.
		assertTrue(UpgradeManager.needUpgradeManagerCard());
		assertEquals("com.example.video", JSON.parseArray(UpgradeManager.getUpgradeableApps()).getJSONObject(0).getString("packageName"));
		// Parsing both sides compares the card as JSON, so key order does not matter; the size
		// shown must be 0.3M.
		assertEquals(JSON.parse("{'cellTitle':'可更新应用：1','infoTitle':'更新详情',"
				+ "'infoContent':'影视大全等1款应用可更新\\n一共更新0.3M，根据目前网速，大约需要1分钟（更新过程可观影）'}"),
				JSON.parse(UpgradeManager.getUpgradeManagerCardInfo()));
		// a device language that writes a decimal comma gets the same card
		Locale locale = Locale.getDefault();
		// Germany's locale writes decimals with a comma, so this checks that the size is still
		// formatted with a dot; finally restores the default for other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(UpgradeManager.getUpgradeManagerCardInfo().contains("一共更新0.3M"));
		} finally {
			Locale.setDefault(locale);
		}
		UpgradeManager.setAutoUpgrade(true);
		// Once auto upgrade is on, the card is no longer wanted.
		assertFalse(UpgradeManager.needUpgradeManagerCard());
	}

	@Test
	@Config(shadows = KeptSession.class)
	public void withSystemPermissionAutoUpgradeDownloadsTheNewerApksAndInstallsThemSilently() throws Exception {
		// The granted permission makes the silent install path run instead of prompting.
		InstalledApps.grantInstallPackages();
		UpgradeManager.setAutoUpgrade(true);
		AppStoreManager.getColumnInfos();
		// The waits run in order, so state 2 must arrive before state 5.
		waitFor("launcher.eventCenter.onDownloadChanged({\"downloadState\":2,\"packageName\":\"com.example.video\"});");
		waitFor("launcher.eventCenter.onDownloadChanged({\"downloadState\":5,\"packageName\":\"com.example.video\"});");
		// The saved file must match the stub store's APK byte for byte.
		assertArrayEquals(AppStoreRoutes.apkBytes("com.example.video"),
				Files.readAllBytes(new File(ApkDownload.getDownloadApkPath("com.example.video")).toPath()));
		// Only the video app is upgraded; the music app's download state must read -1.
		assertEquals(-1, ApkDownload.getDownloadState("com.example.music"));
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.video', 3);");
		// Exactly one session was committed, and it carried the same APK bytes.
		assertEquals(1, KeptSession.COMMITTED.size());
		assertArrayEquals(AppStoreRoutes.apkBytes("com.example.video"), KeptSession.COMMITTED.get(0));
		PackageInstaller.SessionInfo session = FunApplication.getInstance().getPackageManager().getPackageInstaller().getAllSessions().get(0);
		assertEquals("com.example.video", session.getAppPackageName());
		// The state-7 script must never be sent for the video app.
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("onAppStateChanged('com.example.video', 7)"));
	}
}

/*
 * Tests the package helper that the game calls into: listing launchable apps, starting them,
 * reading version and install type, uninstalling through a dialog, and checking the default home.
 * Before each test, the stub back end is started and the bridge's script log is emptied.
 * AppActivity is then launched through Launcher, and two fake apps are installed, one of them with
 * FLAG_SYSTEM. Results reach the game as JavaScript strings in
 * Cocos2dxJavascriptJavaBridge.SCRIPTS, which waitFor polls. Started activities are read off
 * Robolectric shadows, usually after idling the main looper so that posted work has run.
 */
package org.cocos2dx.javascript;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.InstalledApps;
import com.milavia.launcher.MockHomeSwitch;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.tv.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {
	/**
	 * The launched AppActivity. The uninstall tests read the requests it started for result and
	 * feed results back to it.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		BackEnd.start();
		// Scripts left by an earlier test would otherwise satisfy waitFor or the contains checks
		// at the ends of the tests.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		activity = Launcher.start();
		// The video app is version code 10, named "1.0", and is not a system app, while the
		// settings app is version code 7 and carries FLAG_SYSTEM. The install-type and upgrade
		// checks depend on these numbers.
		InstalledApps.install("com.example.video", "影视大全", 10, "1.0");
		InstalledApps.install("com.example.settings", "设置", 7, "7.1", ApplicationInfo.FLAG_SYSTEM);
	}

	@Test
	public void launchableAppsAreListedAfterTheMarketTileWithTheirIconPaths() {
		// Entry 0 is expected to be the market tile, with a bundled image path and no package
		// name, and the installed apps follow it.
		JSONArray apps = JSON.parseArray(PackageUtil.queryMainActivities());
		assertEquals(JSON.parse("{'appname':'应用市场','apppath':'res/homeCartoon.png'}"), apps.get(0));
		Map<String, String> paths = new HashMap<String, String>();
		Map<String, String> names = new HashMap<String, String>();
		// Index 0 is skipped so that only real apps go into the package-to-path and
		// package-to-label maps.
		for (Object o : apps.subList(1, apps.size())) {
			paths.put(((JSONObject) o).getString("packagename"), ((JSONObject) o).getString("apppath"));
			names.put(((JSONObject) o).getString("packagename"), ((JSONObject) o).getString("appname"));
		}
		assertEquals("影视大全", names.get("com.example.video"));
		assertEquals("设置", names.get("com.example.settings"));
		Set<String> icons = new HashSet<String>();
		// One onImageLoaded script is awaited per installed app. The url each one carries must
		// equal an apppath from the list, and the video icon must exist on disk as a file.
		for (int i = 0; i < 2; i++) {
			icons.add(((JSONObject) arg(waitFor("launcher.eventCenter.onImageLoaded("))).getString("url"));
		}
		assertEquals(new HashSet<String>(Arrays.asList(paths.get("com.example.video"), paths.get("com.example.settings"))), icons);
		assertTrue(new File(paths.get("com.example.video")).exists());
	}

	@Test
	public void startingAnAppLaunchesItAndRecordsItsUse() throws Exception {
		LocalAppsHelper.initLocalApps();
		Thread.sleep(5);
		// startApp works through the main looper, so the started intent only appears after idling.
		// It must name the settings app's Main component.
		PackageUtil.startApp("com.example.settings");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(FunApplication.getInstance()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.settings", "com.example.settings.Main"), started.getComponent());
		// After the launch, the started app is expected first in the stored APP_ALL list.
		assertEquals("com.example.settings", LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL).getJSONObject(0).getString("packageName"));
	}

	@Test
	public void appInfoTellsVersionAndInstallType() {
		// For example, the video app without FLAG_SYSTEM reads versionCode 10, versionName "1.0"
		// and installType 2, while the settings app with FLAG_SYSTEM reads installType 3.
		assertEquals(JSON.parse("{'versionCode':10,'versionName':'1.0','installType':2}"),
				JSON.parse(PackageUtil.getLocalAppInfo("com.example.video")));
		assertEquals(3, PackageUtil.getAppInstallType("com.example.settings"));
		// A package that is not installed gives versionCode -1, an empty versionName and
		// installType 1, the same value getAppInstallType returns for it.
		assertEquals(JSON.parse("{'versionCode':-1,'versionName':'','installType':1}"),
				JSON.parse(PackageUtil.getLocalAppInfo("com.example.unknown")));
		assertEquals(1, PackageUtil.getAppInstallType("com.example.unknown"));
		assertEquals("影视大全", PackageUtil.loadAppLabel("com.example.video"));
		// An offer of 11 is above the installed 10, so an upgrade is allowed. A package that is
		// not installed cannot be upgraded, whatever the offer.
		assertTrue(PackageUtil.canUpgrade("com.example.video", 11));
		assertFalse(PackageUtil.canUpgrade("com.example.unknown", 11));

		LocalAppsHelper.initLocalApps();
		InstalledApps.uninstall("com.example.video");
		// After the uninstall, the stored list still holds both rows, and one of them now carries
		// installType 1, the not-installed value.
		JSONArray stored = LocalAppsHelper.getLocalAppsJSON(LocalAppsHelper.APP_ALL);
		assertEquals(2, stored.size());
		assertTrue(stored.toString().contains("\"installType\":1"));
	}

	@Test
	public void uninstallDialogOpensTheSystemUninstallerAndReportsAKeptApp() throws Exception {
		// The dialog is shown through the main looper, so the looper is idled before asking
		// ShadowDialog for the latest one.
		PackageUtil.uninstallDialog("com.example.video", "影视大全");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要卸载影视大全吗？", ((TextView) dialog.findViewById(R.id.exit_dialog_title)).getText().toString());
		// Without install-packages permission, confirming reports state 7 to the game, closes the
		// dialog and starts the system uninstaller for result: ACTION_DELETE with a package: uri.
		dialog.findViewById(R.id.exit_dialog_confirm).performClick();
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.video', 7);");
		ShadowActivity.IntentForResult request = nextStartedForResult();
		assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
		assertEquals(Uri.parse("package:com.example.video"), request.intent.getData());
		assertFalse(dialog.isShowing());

		// A RESULT_CANCELED from the uninstaller is reported to the game as onUninstallConfirm
		// with false, meaning the app was kept.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		waitFor("launcher.eventCenter.onUninstallConfirm('com.example.video', false);");

		// uninstallApk starts the same request without the dialog. Here the package is gone before
		// RESULT_OK arrives, and the final check requires that SCRIPTS then holds no
		// onUninstallConfirm text.
		PackageUtil.uninstallApk("com.example.video", "影视大全");
		request = nextStartedForResult();
		InstalledApps.uninstall("com.example.video");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("onUninstallConfirm"));
	}

	@Test
	public void withSystemPermissionAConfirmedUninstallGoesToThePlatformInstaller() throws Exception {
		// Once install-packages permission is granted, a confirmed uninstall takes another path.
		// It reports state 4 and hands the package to PackageInstaller with a status receiver.
		// Nothing is started for result, and state 7 is never reported.
		InstalledApps.grantInstallPackages();
		PackageUtil.uninstallDialog("com.example.video", "影视大全");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_confirm).performClick();
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.video', 4);");
		assertNotNull(shadowOf(activity.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.video"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("onAppStateChanged('com.example.video', 7)"));
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper between 20 ms sleeps so that a request
	 * posted there still arrives. Each shadow call consumes the request it returns, and the test
	 * fails if none comes.
	 */
	private ShadowActivity.IntentForResult nextStartedForResult() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		ShadowActivity.IntentForResult request;
		while ((request = shadowOf(activity).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(request);
		return request;
	}

	@Test
	public void settingTheDefaultHomeResetsTheChoiceThroughTheMockHome() {
		// Straight after launch, the app is expected to be the default launcher.
		// startSetDefaultHome then starts a HOME-category intent and leaves MockHomeSwitch at its
		// default enabled state.
		assertTrue(PackageUtil.isDefaultLauncher());
		PackageUtil.startSetDefaultHome();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(FunApplication.getInstance()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, FunApplication.getInstance().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(FunApplication.getInstance(), MockHomeSwitch.class)));
	}
}

/*
 * Starts the launcher activity in a simulated Android runtime against a stub back end and checks
 * what it does over its life: the splash, the receivers and services it sets up, the scripts it
 * sends the game when paused, resumed or given new intents, and the static helpers the game calls.
 * setUp clears the recorded requests and game scripts before each test, and tearDown hides the
 * splash and resets the start tag after it. The helpers advance the main looper's clock (idle),
 * pause and resume through Instrumentation (leaveAndReturn), and search view trees and the latest
 * dialog for a given text.
 */
package org.cocos2dx.javascript;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.IncreasePriorityService;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.R;
import com.milavia.tv.utils.report.Reports;
import com.telvelio.dataManager.Accounts;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.WebDataManager;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.BackEnd;
import unnamed.DiskBasedCache;
import unnamed.RequestTags;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private BackEnd backEnd;
	private FunApplication app;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		app = FunApplication.getInstance();
	}

	@After
	public void tearDown() {
		// the game took the splash: no restart 30 s on, in a later test
		if (AppActivity.cocosActivityInstance != null) {
			AppActivity.cocosActivityInstance.hideSplash();
		}
		ConstantUtil.setStartApkTag(1);
	}

	private static void idle(long millis) {
		// Advances the paused looper's clock by the given time, running every task due within it,
		// so delayed posts are tested without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The launcher leaves the screen (the player or another app comes) and comes back. */
	private static void leaveAndReturn(AppActivity activity) {
		// Pausing must make the activity report not live and resuming must make it live again, or
		// the test fails at once.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		assertFalse(AppActivity.isLive());
		instrumentation.callActivityOnResume(activity);
		assertTrue(AppActivity.isLive());
	}

	private static ImageView splash(AppActivity activity) {
		// The splash is the first ImageView directly inside the content view's first child; null
		// means it has been removed.
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof ImageView) {
				return (ImageView) frame.getChildAt(i);
			}
		}
		return null;
	}

	private boolean started(Class<?> service) {
		// True if any service start so far named this class.
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (service.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static View find(View v, String text) {
		// Depth-first: the view itself is checked first, then each child in order, and the first
		// TextView with exactly this text is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Runs the main looper until the latest dialog shows the text; returns that view. */
	private static View shown(String text) throws Exception {
		// Polls for 10 s of real time, advancing looper time 50 ms a turn; a dialog that is hidden
		// or shows other text keeps it waiting.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle(50);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
			if (v != null) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog shows " + text);
	}

	@Test
	public void theLauncherStartsBehindItsSplashSetsUpAndTellsTheGameTheSurfaceUntilTheGameHidesTheSplash() throws Exception {
		AppActivity activity = Launcher.start();
		assertEquals(R.drawable.splashscreen_bestv, shadowOf(splash(activity).getDrawable()).getCreatedFromResId());
		// Waits for the game to be told its surface is there.
		waitFor("funUtils.setCocosSurface(true)");

		// the engine's set-up: the receivers, the upgrade check, the priority service half a second later
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(RequestTags.mediaRequestTag)));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.video"))));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		// Blocks until the back end has received one request to the auth index path.
		Reports.await("ott-api.example", "/ottauth-service/ott/api/index", 1);
		assertFalse(started(IncreasePriorityService.class));
		idle(500);
		assertTrue(started(IncreasePriorityService.class));

		// Still there at 900 ms and gone by 1100 ms of looper time, so removal comes between those
		// two points.
		AppActivity.hideWelcomeSplash();
		idle(900);
		assertNotNull(splash(activity));
		idle(200);
		assertNull(splash(activity));
		// Showing the splash again needs only the tasks already due.
		AppActivity.displayWelcomeSplash();
		idle(0);
		assertNotNull(splash(activity));

		Reports.stat("/ecom_mobile/bootstrap");
		leaveAndReturn(activity);
		waitFor("funUtils.setCocosSurface(false)");
		waitFor("funUtils.setCocosSurface(true)");
		waitFor("launcher.eventCenter.onResume()");
		Thread.sleep(300);
		// Exactly one stat request after the pause and resume, the one sent before them.
		assertEquals(1, backEnd.received("stat.mediaservice.example", "/ecom_mobile/bootstrap").size());
	}

	@Test
	public void aPartnerAppsStartTellsTheGameWhichPageToOpen() throws Exception {
		Bundle mediaInfo = new Bundle();
		mediaInfo.putString("mediaID", "101");
		// A mediaInfo bundle holding a mediaID opens the detail page, whose URL is built from that
		// id.
		AppActivity activity = Launcher.start(Launcher.launcherIntent().putExtra("mediaInfo", mediaInfo));
		waitFor("fun.startByPartner('media_detail')");
		assertEquals("http://ott-api.example/api/v3/subject/101", WebDataManager.cocosGetMediaUrl());

		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		// A mediaType extra in a new intent delivered between pause and resume names the page to
		// open.
		instrumentation.callActivityOnNewIntent(activity, new Intent().putExtra("mediaType", "movie"));
		instrumentation.callActivityOnResume(activity);
		waitFor("fun.startByPartner('movie')");
		assertEquals("movie", WebDataManager.cocosGetMediaType());

		// a quote in the page name stays inside the script's string
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnNewIntent(activity, new Intent().putExtra("mediaType", "kids' corner"));
		instrumentation.callActivityOnResume(activity);
		waitFor("fun.startByPartner('kids\\' corner')");

		// a bundle that names no media opens nothing
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnNewIntent(activity, new Intent().putExtra("mediaInfo", new Bundle()));
		instrumentation.callActivityOnResume(activity);
		waitFor("funUtils.setCocosSurface(true)");
		// Over a second of real wall time, then the due tasks, before checking that no
		// startByPartner script was sent; the media type reads none again.
		Thread.sleep(1200);
		idle(0);
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString(), Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("startByPartner"));
		assertEquals("none", WebDataManager.cocosGetMediaType());
	}

	@Test
	public void whatThePlayerToldOnLeavingIsHandedToTheGameWhenTheSurfaceComesBack() throws Exception {
		AppActivity activity = Launcher.start();
		waitFor("funUtils.setCocosSurface(true)");
		// Index 2 arrives as a string and time 125 as an int; the game gets them as
		// notifyDetailView(125,2), time first.
		app.sendBroadcast(new Intent(RequestTags.mediaRequestTag).putExtra("media_play_type", 0)
				.putExtra("media_play_index", "2").putExtra("media_play_time", 125));
		leaveAndReturn(activity);
		waitFor("funUtils.notifyDetailView(125,2)");

		// a live programme
		app.sendBroadcast(new Intent(RequestTags.mediaRequestTag).putExtra("media_play_type", 1).putExtra("is_live_media", true));
		leaveAndReturn(activity);
		waitFor("featureSceneStatic.refresh()");
		leaveAndReturn(activity);
		waitFor("funUtils.setCocosSurface(true)");
		idle(0);
		assertFalse(Cocos2dxJavascriptJavaBridge.SCRIPTS.toString().contains("refresh"));
	}

	@Test
	public void theGamesStaticsAnswerAndOpenWhatTheyName() throws Exception {
		AppActivity activity = Launcher.start();
		assertTrue(AppActivity.isNetworkConnectedTest());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties properties = new LinkProperties();
		properties.addLinkAddress(new LinkAddress("10.1.2.3/8"));
		// The local address is read from the active network's link properties; with no active
		// network info the activity reports not connected and 0.0.0.0.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
		assertEquals("10.1.2.3", AppActivity.getLocalIpAddress());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(AppActivity.isNetworkConnectedTest());
		assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());

		// The SD card path is given only while external storage is mounted; removed storage gives
		// null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(AppActivity.getSDCardPath());

		// startSetting returns 0 and opens the Wi-Fi settings.
		assertEquals(0, AppActivity.startSetting());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		AppActivity.finishSelf();
		Intent self = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), self.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above the launcher in its task as it is
		// started again.
		assertTrue((self.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		File apk = new File(app.getFilesDir(), "app.apk");
		// The file is created first so the install intent points at a path that exists.
		apk.createNewFile();
		AppActivity.installAppByDefault(apk.getPath());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The install views the file URI under the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());

		activity.showToastView("下载出错，请重新下载", Toast.LENGTH_SHORT);
		assertNotNull(find(ShadowToast.getLatestToast().getView(), "下载出错，请重新下载"));
	}

	@Test
	public void theGuestsRecordsGoToTheNewAccountWhenTheSyncDialogIsAccepted() throws Exception {
		Launcher.start();
		FunDateTimer.loadDateTime("loop");
		// A favourite saved while still a guest, before logging in.
		DiskBasedCache.addFavorite("102", "Film B", "movie", "http://img.example/b.jpg", "obrilor");
		String accountId = Accounts.logIn("Cai");

		WebDataManager.cocosShouldShowSyncDialog();
		// Each step polls until the latest dialog shows that text: title, accept, uploading,
		// success, then back, which closes the dialog and refreshes the home page.
		shown(app.getString(R.string.sync_title));
		shown(app.getString(R.string.sync_ok)).performClick();
		shown(app.getString(R.string.uploading_title));
		shown(app.getString(R.string.sync_success));
		shown(app.getString(R.string.sync_back)).performClick();
		waitFor("home.refreshHomePage()");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The stub's rows for the new account under mediaFavorite begin with the guest's
		// favourite, 102.
		assertEquals("102", AccountRoutes.syncedRows(accountId, "mediaFavorite").getJSONObject(0).getString("media_id"));
	}

	@Test
	public void anotherAppFinishesTheLauncherThroughAppService() throws Exception {
		AppActivity activity = Launcher.start();
		// An intent with any other action leaves the activity running; only the finishApp action
		// finishes it.
		Robolectric.buildService(AppService.class, new Intent("com.milavia.tv.other")).create().startCommand(0, 1);
		idle(0);
		assertFalse(activity.isFinishing());
		Robolectric.buildService(AppService.class, new Intent("com.milavia.tv.finishApp")).create().startCommand(0, 2);
		idle(0);
		assertTrue(activity.isFinishing());
	}
}

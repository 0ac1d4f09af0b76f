/*
 * Exercises the upgrade flow against a stub back end: the check at start and the check the game
 * asks for, the dialog they show, the apk download with its resume and checksum, the installer
 * intent and the report sent after an upgrade. setUp routes the channel index and the /held/ apk
 * path through handlers that can wait on a latch or fail once, so a test can hold a check or a
 * download partway. restart() stands for a new process: it stops and drops the UpgradeManager
 * singleton through reflection, empties the received requests and starts the launcher again, while
 * the stored upgrade state stays. The helpers idle the main looper while they poll, read the
 * dialog's title, detail lines and buttons, press a button by its text, and pick the installer
 * intent out of the started activities.
 */
package com.milavia.tv.upgrade;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.utils.report.Reports;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackEnd;
import stubserver.ReportRoutes;
import stubserver.UpgradeRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	/**
	 * The APK MIME type; nextInstall() uses it to tell installer intents from the other started
	 * activities.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	/** While set, the channel index and the apks under /held/ wait for it. */
	private static volatile CountDownLatch sIndexHeld;
	private static volatile CountDownLatch sApkHeld;
	/**
	 * A one-shot failure: getAndSet clears it, so only the next /held/ request gets the 503.
	 */
	private static final AtomicBoolean sApkFailsNext = new AtomicBoolean();
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		// Waits while sIndexHeld is held, then answers from the version and channel parameters of
		// the request.
		backEnd.route(UpgradeRoutes.CHANNEL_HOST, "/ottauth-service/ott/api/index", r -> {
			await(sIndexHeld);
			return UpgradeRoutes.index(r.params.get("version"), r.params.get("channel"));
		});
		backEnd.route(UpgradeRoutes.HOST, "/held/", r -> {
			// Checked before the latch, so the failing request is answered at once even while
			// downloads are held.
			if (sApkFailsNext.getAndSet(false)) {
				return BackEnd.Response.text(503, "busy");
			}
			await(sApkHeld);
			return UpgradeRoutes.apk(r);
		});
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		if (latch != null) {
			// The result is ignored: after 10 s the handler answers anyway, so a latch that is
			// never opened only delays the test.
			latch.await(10, TimeUnit.SECONDS);
		}
	}

	@After
	public void tearDown() {
		// Opens any latch still held so that no server handler is left waiting, then clears both
		// for the next test.
		for (CountDownLatch latch : new CountDownLatch[] {sIndexHeld, sApkHeld}) {
			if (latch != null) {
				latch.countDown();
			}
		}
		sIndexHeld = null;
		sApkHeld = null;
		// Publishes a "none" offer at 1.0 so the next test starts with no newer version on the
		// server.
		UpgradeRoutes.publish("none", "1.0", null);
		endProcess();
	}

	private static void endProcess() {
		// sInstance is read and reset through reflection; stop() runs first so the old manager's
		// work ends before a new one is made.
		UpgradeManager manager = ReflectionHelpers.getStaticField(UpgradeManager.class, "sInstance");
		if (manager != null) {
			manager.stop();
		}
		ReflectionHelpers.setStaticField(UpgradeManager.class, "sInstance", null);
	}

	/** The launcher starts in a new process: the upgrade manager is made anew, the stored state stays. */
	private AppActivity restart() {
		endProcess();
		// Emptied so that checked() and the report asserts see only requests from the new start.
		backEnd.clearReceived();
		return Launcher.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms of wall time with the looper idled, for 10 s at most, and then fails
		// if the condition still does not hold.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the upgrade dialog offers version. */
	private static Dialog waitDialog(String version) throws InterruptedException {
		// Matching the title against the version stops a dialog for an older offer from counting.
		waitUntil(() -> UpgradeHelper.isUpgradeDialogShowing() && title(ShadowDialog.getLatestDialog()).contains(version));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the check that asked the server has handled its answer. */
	private void checked() throws InterruptedException {
		waitUntil(() -> !backEnd.received(UpgradeRoutes.CHANNEL_HOST, "/ottauth-service/").isEmpty());
		// Taking the manager's lock blocks until any thread holding it has let go, so the answer
		// has been handled before the looper runs its posted work.
		synchronized (UpgradeManager.getInstance().lock) {
			idle();
		}
		// A second idle runs any work that the first idle posted.
		idle();
	}

	private static List<String> texts(Dialog dialog, int id) {
		// Every child is cast to TextView; the texts come back in child order.
		ViewGroup group = dialog.findViewById(id);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.upgrade_dialog_title)).getText().toString();
	}

	private static void press(Dialog dialog, String button) {
		ViewGroup buttons = dialog.findViewById(R.id.upgrade_dialog_btns);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Matches the whole button text exactly, clicks it and idles the looper; an
			// AssertionError names any text that is not found.
			if (((TextView) buttons.getChildAt(i)).getText().toString().equals(button)) {
				buttons.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + button);
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast's view is expected to be a ViewGroup whose first child holds the text; null
		// means that no toast has been shown.
		return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
	}

	/** The next intent started for the system installer, or null. */
	private static Intent nextInstall() {
		Intent intent;
		// Drains the started activities, so intents that are not apks and come before the apk are
		// used up.
		while ((intent = shadowOf(FunApplication.getInstance()).getNextStartedActivity()) != null) {
			if (APK_TYPE.equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}

	private static Intent waitInstall() throws InterruptedException {
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent it finds, so later polls do not
		// drain further intents.
		waitUntil(() -> install[0] != null || (install[0] = nextInstall()) != null);
		return install[0];
	}

	private static String apkPath() {
		// The downloader's private field holds where the apk is saved.
		return ReflectionHelpers.getField(UpgradeManager.getInstance().getDownloader(), "mApkSavePath");
	}

	private static String lastReport(String page, String key) throws Exception {
		// Reads the parameters that Reports.stat returns for the /ott/ page.
		return Reports.stat("/ott/" + page).params.get(key);
	}

	@Test
	public void atStartANewerVersionIsOfferedUntilIgnoredAndNoneOrTheInstalledVersionShowNothing() throws Exception {
		// The two notes are separated by \r\n, and the dialog shows each as its own bullet line.
		UpgradeRoutes.publish("normal", "1.1", "修复了若干问题\r\n新增播放记录");
		restart();
		Dialog dialog = waitDialog("1.1");
		assertEquals("发现新版本1.1，是否更新？", title(dialog));
		assertEquals(Arrays.asList("• 修复了若干问题", "• 新增播放记录"), texts(dialog, R.id.upgrade_dialog_detail));
		assertEquals(Arrays.asList("立即更新", "下次再说", "忽略此版本"), texts(dialog, R.id.upgrade_dialog_btns));
		// Showing the dialog makes the game receive home.stopVideoPlay().
		waitFor("home.stopVideoPlay()");
		assertEquals("1.1", lastReport("get_upgrade_info", "tver"));
		press(dialog, "下次再说");
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());
		assertEquals("start_next", lastReport("upgrade_dialog_key", "keytype"));

		// offline, the stored offer is shown again
		ConnectivityManager cm = (ConnectivityManager) FunApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		restart();
		dialog = waitDialog("1.1");
		assertEquals("发现新版本1.1，是否更新？", title(dialog));
		press(dialog, "忽略此版本");
		assertEquals("ignore", lastReport("upgrade_dialog_key", "keytype"));
		// The saved network info is put back, so the later restarts check online.
		shadowOf(cm).setActiveNetworkInfo(online);

		restart();
		checked();
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());
		// Once the version is ignored, an online start shows no dialog and sends no
		// get_upgrade_info report.
		assertTrue(backEnd.received(ReportRoutes.STATS_HOST, "/ott/get_upgrade_info").isEmpty());

		UpgradeRoutes.publish("none", "1.2", null);
		restart();
		checked();
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());
		// A "none" answer also clears the stored offer, so loadUpgradeInfo() has no version.
		assertNull(UpgradeHelper.loadUpgradeInfo().version);

		// 1.0 is the installed version, as the fver of the install report later shows, so offering
		// it shows nothing.
		UpgradeRoutes.publish("normal", "1.0", "当前版本");
		restart();
		checked();
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());
	}

	@Test
	public void aForcedVersionOffersOnlyUpdateNowAndBackLeavesTheLauncher() throws Exception {
		UpgradeRoutes.publish("force", "1.1", "安全更新");
		AppActivity activity = restart();
		Dialog dialog = waitDialog("1.1");
		assertEquals("发现新版本1.1，更新后才能继续使用", title(dialog));
		assertEquals(Arrays.asList("• 安全更新"), texts(dialog, R.id.upgrade_dialog_detail));
		assertEquals(Arrays.asList("立即更新"), texts(dialog, R.id.upgrade_dialog_btns));
		// A forced dialog has a single button; back is reported as "back" and the launcher
		// finishes only after 1 s of looper time.
		dialog.onBackPressed();
		idle();
		assertEquals("back", lastReport("upgrade_dialog_key", "keytype"));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theGamesCheckIsAnsweredAlsoWhileTheStartCheckLoadsAndOffersWithoutIgnore() throws Exception {
		// Holds the index answer so that the game's check arrives while the start check is still
		// waiting.
		sIndexHeld = new CountDownLatch(1);
		restart();
		waitUntil(() -> !backEnd.received(UpgradeRoutes.CHANNEL_HOST, "/ottauth-service/").isEmpty());
		// The game asks once the start check has reached the server and before that check is
		// answered.
		UpgradeHelper.checkUpgrade("about.onUpgradeChecked(1)");
		sIndexHeld.countDown();
		waitFor("about.onUpgradeChecked(1)");
		// With nothing newer to offer, the game's check ends with the toast and a check_manual
		// report instead of a dialog.
		waitUntil(() -> "当前已是最新版本".equals(toastText()));
		assertEquals("check_manual", lastReport("upgrade_dialog_key", "keytype"));
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());

		UpgradeRoutes.publish("normal", "1.1", "新增播放记录");
		UpgradeHelper.checkUpgrade("about.onUpgradeChecked(2)");
		waitFor("about.onUpgradeChecked(2)");
		Dialog dialog = waitDialog("1.1");
		// A dialog opened by the game's check has no ignore button.
		assertEquals(Arrays.asList("立即更新", "下次再说"), texts(dialog, R.id.upgrade_dialog_btns));
		assertEquals("1.1", lastReport("get_upgrade_info", "tver"));
	}

	@Test
	public void updateNowResumesTheBrokenDownloadChecksItInstallsItAndTheNextStartConfirmsIt() throws Exception {
		// The URL points under /held/ so that the failing and latched route serves this apk;
		// sApkHeld is null, so it is not held.
		UpgradeRoutes.publish("normal", "1.1", "新增播放记录").url = "http://" + UpgradeRoutes.HOST + "/held/1.1.apk";
		restart();
		waitDialog("1.1");
		// the box was switched off while the download ran, after its first 100000 bytes
		byte[] apkBytes = UpgradeRoutes.apkBytes("1.1");
		File apk = new File(apkPath());
		Files.write(apk.toPath(), Arrays.copyOf(apkBytes, 100000));
		UpgradeManager.getInstance().getDownloader().setDownloadState(UpgradeDownloader.DOWNLOAD_STATUS_RUNNING);
		UpgradeManager.getInstance().getDownloader().updateCompleteSize(100000);

		AppActivity activity = restart();
		Dialog dialog = waitDialog("1.1");
		// The first download request after the restart gets the 503.
		sApkFailsNext.set(true);
		press(dialog, "立即更新");
		waitUntil(() -> "下载出错，请重新下载".equals(toastText()));
		assertEquals("0", lastReport("upgrade_download_apk", "resulttype"));
		// After a failed download, the dialog still offers all three buttons.
		assertEquals(Arrays.asList("立即更新", "下次再说", "忽略此版本"), texts(dialog, R.id.upgrade_dialog_btns));
		press(dialog, "立即更新");
		Intent install = waitInstall();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(Arrays.equals(apkBytes, Files.readAllBytes(apk.toPath())));
		// The failed request and the one that worked both resume at byte 100000, e.g.
		// "bytes=100000-300000" for a 300000-byte apk.
		for (BackEnd.Request r : backEnd.received(UpgradeRoutes.HOST, "/held/")) {
			assertEquals("bytes=100000-" + apkBytes.length, r.header("Range"));
		}
		assertEquals(2, backEnd.received(UpgradeRoutes.HOST, "/held/").size());
		// The second download report, the one that worked, has resulttype 1.
		assertEquals("1", Reports.await(ReportRoutes.STATS_HOST, "/ott/upgrade_download_apk", 2).get(1).params.get("resulttype"));
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());

		// not installed: each later "update now" installs the downloaded apk; the third is reported and counting stops
		for (int i = 1; i <= 3; i++) {
			UpgradeHelper.checkUpgrade("about.onUpgradeChecked()");
			press(waitDialog("1.1"), "立即更新");
			assertEquals(Uri.fromFile(apk), waitInstall().getData());
		}
		// The three later presses reuse the downloaded file, so no further apk request is made.
		assertEquals(2, backEnd.received(UpgradeRoutes.HOST, "/held/").size());
		assertEquals("-1", lastReport("show_system_dialog", "showsuccess"));
		assertFalse(UpgradeHelper.needCountShowSystemInstallDialog());

		// Setting the installed versionName to 1.1 stands for an install that went through; the
		// next start reports it and deletes the apk.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.1";
		restart();
		assertEquals("1.1", lastReport("upgrade_install_active", "tver"));
		assertEquals("1.0", lastReport("upgrade_install_active", "fver"));
		assertEquals("0", lastReport("upgrade_install_active", "utype"));
		assertFalse(apk.exists());
		checked();
		assertFalse(UpgradeHelper.isUpgradeDialogShowing());
	}

	@Test
	public void aWrongMd5IsRefusedAndAMissingApkFailsTheDownload() throws Exception {
		// An md5 that does not match the apk's bytes: the file is deleted, no installer starts and
		// the stored offer is cleared.
		UpgradeRoutes.publish("normal", "1.1", null).md5 = "0123456789abcdef0123456789abcdef";
		restart();
		press(waitDialog("1.1"), "立即更新");
		waitUntil(() -> "安装包出错，请重新下载".equals(toastText()));
		assertNull(nextInstall());
		assertFalse(new File(apkPath()).exists());
		assertNull(UpgradeHelper.loadUpgradeInfo().version);

		// This URL is outside /held/, and its download ends in the error toast and
		// DOWNLOAD_STATUS_FAIL with no file left.
		UpgradeRoutes.publish("normal", "1.2", null).url = "http://" + UpgradeRoutes.HOST + "/apk/gone.apk";
		UpgradeHelper.checkUpgrade("about.onUpgradeChecked()");
		press(waitDialog("1.2"), "立即更新");
		waitUntil(() -> "下载出错，请重新下载".equals(toastText()));
		assertEquals(UpgradeDownloader.DOWNLOAD_STATUS_FAIL, UpgradeManager.getInstance().getDownloader().getDownloadState());
		assertFalse(new File(apkPath()).exists());
		assertEquals("0", lastReport("upgrade_download_apk", "resulttype"));
	}

	@Test
	public void anOfferWithoutMd5AndSizeIsOfferedAgainOnTheGamesCheck() throws Exception {
		UpgradeRoutes.Version offer = UpgradeRoutes.publish("normal", "1.1", null);
		// With no md5 and no size, "later" does not stop the game's check from offering 1.1 again.
		offer.md5 = null;
		offer.filesize = null;
		restart();
		press(waitDialog("1.1"), "下次再说");
		UpgradeHelper.checkUpgrade("about.onUpgradeChecked()");
		waitFor("about.onUpgradeChecked()");
		waitDialog("1.1");
	}

	@Test
	public void aDownloadOvertakenByANewerVersionStopsAndOnlyTheNewerIsInstalled() throws Exception {
		// Holds the 1.1 download at the server so that the 1.2 offer overtakes it.
		sApkHeld = new CountDownLatch(1);
		UpgradeRoutes.publish("normal", "1.1", null).url = "http://" + UpgradeRoutes.HOST + "/held/1.1.apk";
		restart();
		press(waitDialog("1.1"), "立即更新");
		waitUntil(() -> !backEnd.received(UpgradeRoutes.HOST, "/held/").isEmpty());
		// The downloader's private thread for the held 1.1 download, kept so that the test can
		// wait for it to end.
		Thread overtaken = ReflectionHelpers.getField(UpgradeManager.getInstance().getDownloader(), "mThread");

		// 1.2 keeps its default URL, so its download is not held.
		UpgradeRoutes.publish("normal", "1.2", null);
		UpgradeHelper.checkUpgrade("about.onUpgradeChecked()");
		press(waitDialog("1.2"), "立即更新");
		waitInstall();
		File apk = new File(apkPath());
		assertTrue(Arrays.equals(UpgradeRoutes.apkBytes("1.2"), Files.readAllBytes(apk.toPath())));
		// Letting the 1.1 answer go after 1.2 is installed checks that the overtaken download
		// neither starts an installer nor changes the saved file.
		sApkHeld.countDown();
		overtaken.join(10000);
		idle();
		assertNull(nextInstall());
		// The complete size still matches the 1.2 file on disk.
		assertEquals(apk.length(), UpgradeManager.getInstance().getDownloader().getCompleteSize());
	}
}

/*
 * Drives ApkDownload against the stub app store through four cases: a full run to the system
 * installer, pausing with the network lost and regained, cancelling, and a missing apk. Progress
 * reaches the game as onDownloadChanged scripts, which the state helper matches by the
 * downloadState prefix. Separately, getDownloadState returns numeric codes such as 193, 195 and
 * 200, and rows counts the provider's records. Requests under /held/ block in the stub server
 * until sHeld is counted down, so a test can act on a download in flight. setUp empties
 * ApkDownload.sMap and the manager's active tasks after launch, so no earlier test's downloads are
 * counted.
 */
package tv.fun.launcher.download;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.cocos.funtv.FunApplication;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppStoreRoutes;
import stubserver.BackEnd;
import unnamed.DownloadContract;
import unnamed.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
	/**
	 * Apks under this path are not held back by the route that setUp installs.
	 */
	private static final String APK = "http://api.appstore.example/apk/";
	/** Apks that the back end holds back until a test lets them go. */
	private static final String HELD = "http://api.appstore.example/held/";
	/**
	 * A fresh one-count latch is made for each test. tearDown counts it down so that no request
	 * stays blocked after the test ends.
	 */
	private static CountDownLatch sHeld;
	/**
	 * When set, the next /held/ request answers 503. getAndSet clears the flag, so only that one
	 * request fails.
	 */
	private static final AtomicBoolean sFailNext = new AtomicBoolean();
	private BackEnd backEnd;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		sHeld = new CountDownLatch(1);
		backEnd.route("api.appstore.example", "/held/", r -> {
			if (sFailNext.getAndSet(false)) {
				return BackEnd.Response.text(503, "busy");
			}
			// The latch's result is not checked: the apk is served once it is released or once the
			// 10 seconds run out.
			sHeld.await(10, TimeUnit.SECONDS);
			return AppStoreRoutes.apk(r);
		});
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		activity = Launcher.start();
		ApkDownload.sMap.clear();
		DownloadManager.getInstance().activeTasks.clear();
	}

	@After
	public void tearDown() {
		sHeld.countDown();
	}

	/**
	 * Builds the start of an onDownloadChanged script. For example, state(3) gives the text up to
	 * "downloadState":3 followed by a comma. The trailing comma keeps 3 from matching a longer
	 * number such as 30.
	 */
	private static String state(int state) {
		return "launcher.eventCenter.onDownloadChanged({\"downloadState\":" + state + ",";
	}

	/**
	 * Counts every row in the download provider, whatever its package.
	 */
	private static int rows() {
		Cursor c = FunApplication.getInstance().getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, then asserts once more, so a timeout fails the test.
	 * Unlike nextStarted, it does not idle the main looper.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns null on timeout instead of failing. The do-while in the first test stops on that
	 * null.
	 */
	private Intent nextStarted() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return intent;
	}

	@Test
	public void aDownloadedApkGoesToTheSystemInstallerAndIsRemovedWhenCompleted() throws Exception {
		ApkDownload.add("com.example.music", APK + "com.example.music.apk");
		// For an apk that is served at once, the game sees states 2, 3 and 5 in that order before
		// the file is checked byte for byte.
		waitFor(state(2));
		waitFor(state(3));
		waitFor(state(5));
		File apk = new File(ApkDownload.getDownloadApkPath("com.example.music"));
		assertArrayEquals(AppStoreRoutes.apkBytes("com.example.music"), Files.readAllBytes(apk.toPath()));
		waitFor("launcher.eventCenter.onAppStateChanged('com.example.music', 7);");
		Intent install;
		do { // skips installs that an earlier test's downloads start late
			install = nextStarted();
		} while (install != null && !Uri.fromFile(apk).equals(install.getData()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// Once the installer intent has gone out, the code reads 200, the package has left the
		// queue and the managed list is empty.
		assertEquals(200, ApkDownload.getDownloadState("com.example.music"));
		assertFalse(ApkDownload.isInDownloadQueue("com.example.music"));
		assertEquals("[]", ApkDownload.getManagedDownloads());

		// The stub's count defaults to 0 for a package it never counted, and one upload must add
		// exactly one.
		int counted = AppStoreRoutes.DOWNLOAD_COUNTS.getOrDefault("com.example.music", 0);
		ApkDownload.uploadDownloadCountAdd("com.example.music");
		assertEquals(counted + 1, (int) AppStoreRoutes.DOWNLOAD_COUNTS.get("com.example.music"));

		// Removing completed tasks sends state 1, deletes the file and the provider row, and then
		// the package reads -1, like an unknown one.
		ApkDownload.removeAllCompletedTask();
		waitFor(state(1));
		waitUntil(() -> !apk.exists());
		assertEquals(0, rows());
		assertEquals(-1, ApkDownload.getDownloadState("com.example.music"));
	}

	@Test
	public void whenTheNetworkComesBackADownloadWaitingForItGoesOnAndAPausedOneStaysUntilResumed() throws Exception {
		ApkDownload.add("com.example.video", HELD + "com.example.video.apk");
		waitFor(state(3));
		assertTrue(ApkDownload.isDownloading("com.example.video"));
		// The pause happens while the server still blocks the request. Releasing the request
		// afterwards lets part of the file be written, and then the download stops at state 4 for
		// the game and 193 from getDownloadState.
		ApkDownload.pause("com.example.video");
		sHeld.countDown();
		waitFor(state(4));
		assertEquals(193, ApkDownload.getDownloadState("com.example.video"));
		assertEquals(4, JSON.parseArray(ApkDownload.getManagedDownloads()).getJSONObject(0).getIntValue("downloadState"));
		File video = new File(ApkDownload.sMap.values().iterator().next().mDr.filename);
		long stopped = video.length();
		// The partial length is kept as stopped. The resumed request must ask from that byte on.
		assertTrue(stopped > 0 && stopped < AppStoreRoutes.apkBytes("com.example.video").length);

		ConnectivityManager cm = (ConnectivityManager) FunApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network and a 503 on its first try, the music download must settle at
		// 195. sHeld was already released, so this request is not held.
		shadowOf(cm).setActiveNetworkInfo(null);
		sFailNext.set(true);
		ApkDownload.add("com.example.music", HELD + "com.example.music.apk");
		waitUntil(() -> ApkDownload.getDownloadState("com.example.music") == 195);
		shadowOf(cm).setActiveNetworkInfo(online);
		// After the network is restored, the broadcast lets music finish at 200. Video stays at
		// 193 and has still been requested only once.
		FunApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(state(5));
		assertEquals(200, ApkDownload.getDownloadState("com.example.music"));
		assertEquals(193, ApkDownload.getDownloadState("com.example.video"));
		assertEquals(1, backEnd.received("api.appstore.example", "/held/com.example.video.apk").size());

		// For example, if stopped is 4096, the resumed request carries Range "bytes=4096-", and
		// the finished file must equal the whole apk.
		ApkDownload.resumeAllTasks();
		waitFor(state(5));
		assertEquals("bytes=" + stopped + "-", backEnd.received("api.appstore.example", "/held/com.example.video.apk").get(1).header("Range"));
		assertArrayEquals(AppStoreRoutes.apkBytes("com.example.video"), Files.readAllBytes(video.toPath()));
	}

	@Test
	public void aCancelledDownloadLeavesNoRecordNorFile() throws Exception {
		ApkDownload.add("com.example.racing", HELD + "com.example.racing.apk");
		waitFor(state(3));
		// The cancel happens while the request is held. The request is released only after state
		// 1, so that its late answer must leave no row, no file in filesDir and no sMap entry.
		ApkDownload.cancel("com.example.racing");
		waitFor(state(1));
		sHeld.countDown();
		waitUntil(() -> rows() == 0);
		assertFalse(new File(FunApplication.getInstance().getFilesDir(), "com.example.racing.apk").exists());
		assertEquals(-1, ApkDownload.getDownloadState("com.example.racing"));
		assertNull(ApkDownload.sMap.values().stream().filter(a -> a.mPackageName.equals("com.example.racing")).findAny().orElse(null));
	}

	@Test
	public void aMissingApkIsTriedThreeTimesThenLeftPaused() throws Exception {
		ApkDownload.add("com.example.gone", APK + "com.example.gone.apk");
		waitUntil(() -> ApkDownload.getDownloadState("com.example.gone") == 193);
		// The stub receives exactly three requests for the missing apk. After that, the download
		// reads 193, and the managed list shows state 4.
		assertEquals(3, backEnd.received("api.appstore.example", "/apk/com.example.gone.apk").size());
		assertEquals(4, JSON.parseArray(ApkDownload.getManagedDownloads()).getJSONObject(0).getIntValue("downloadState"));
	}
}

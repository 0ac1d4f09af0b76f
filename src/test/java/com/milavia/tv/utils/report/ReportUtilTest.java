/*
 * Checks the statistics and upload requests the app sends, each read back from the stub back end
 * whose received list setUp empties. Each test triggers a report through an app entry point: the
 * launcher's start, starting and downloading apps, feedback with crash logs, themes, script
 * errors, the player's fallback reports and resource download errors. It then checks the request's
 * parameters and, where a report must be sent only once, the count after a short wait. The file
 * upload is read back from the stub's FTP store by the name the app gives it.
 */
package com.milavia.tv.utils.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.InstalledApps;
import com.milavia.launcher.fileexplorer.filestore.FileManagerService;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.obrilor.player.utils.NativeCrashHandler;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.WebDataManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.javascript.PackageUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackEnd;
import stubserver.ReportRoutes;
import tv.fun.launcher.download.ApkDownload;
import unnamed.AppContext2;
import unnamed.DownloadErrorReport;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
	}

	/**
	 * Polls every 20 ms of wall time and fails after 10 s; it does not idle the looper, so callers
	 * that need that idle inside the condition.
	 */
	private static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Unlike BooleanSupplier, it may throw checked exceptions such as those from Reports.stat.
	 */
	private interface Condition {
		boolean holds() throws Exception;
	}

	@Test
	public void bootReportIsSentOnceAfterTheLauncherStarts() throws Exception {
		FunApplication app = FunApplication.getInstance();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Launcher.start(), its steps apart: the application's start-up, run from onCreate, ends before the resume
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileManagerService.class),
				Robolectric.buildService(FileManagerService.class).create().get().onBind(null));
		long start = System.currentTimeMillis();
		// Only create runs here; the rest of the lifecycle waits until the start-up has set the
		// screen width.
		ActivityController<AppActivity> launcher = Robolectric.buildActivity(AppActivity.class, Launcher.launcherIntent()).create();
		long created = System.currentTimeMillis();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return app.mScreenWidthPixels > 0;
		});
		// btime must be at least the time from create to the end of start-up and at most the whole
		// time until visible.
		long resumed = System.currentTimeMillis();
		launcher.start().postCreate(null).resume().visible();
		long took = System.currentTimeMillis() - start;
		// A second pause and resume must not send bootstrap again, which the count after 300 ms
		// checks.
		launcher.pause().resume();
		Map<String, String> p = Reports.stat("/ecom_mobile/bootstrap").params;
		long btime = Long.parseLong(p.get("btime"));
		assertTrue(btime >= resumed - created && btime <= took);
		// Width and height joined by "*", e.g. 1920*1080.
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, p.get("sr"));
		assertEquals("1", p.get("ok"));
		assertEquals("yes", p.get("isui"));
		assertEquals(DeviceInfoUtil.getMacAddress(app), p.get("mac"));
		assertEquals(DeviceInfoUtil.getAppVersionName(), p.get("ver"));
		Thread.sleep(300);
		assertEquals(1, backEnd.received(ReportRoutes.STATS_HOST, "/ecom_mobile/bootstrap").size());
	}

	@Test
	public void startingAnAppAndDownloadingOneAreReportedToTheAppStorePage() throws Exception {
		Launcher.start();
		InstalledApps.install("com.example.video", "影视大全", 10, "1.0");
		// Starting a package that is not installed sends no start report; only the installed one
		// does.
		PackageUtil.startApp("com.example.absent");
		PackageUtil.startApp("com.example.video");
		shadowOf(Looper.getMainLooper()).idle();
		ApkDownload.add("com.example.music", "http://api.appstore.example/apk/com.example.music.apk");
		// Adding the same package twice yields a single download report, so two appstore requests
		// are sent in all.
		ApkDownload.add("com.example.music", "http://api.appstore.example/apk/com.example.music.apk");
		Reports.await(ReportRoutes.STATS_HOST, "/ecom_mobile/appstore", 2);
		Thread.sleep(300);
		// Keyed by action, since the order of the two requests is not fixed.
		Map<String, Map<String, String>> byAction = new HashMap<String, Map<String, String>>();
		for (BackEnd.Request r : backEnd.received(ReportRoutes.STATS_HOST, "/ecom_mobile/appstore")) {
			byAction.put(r.params.get("action"), r.params);
		}
		assertEquals(2, backEnd.received(ReportRoutes.STATS_HOST, "/ecom_mobile/appstore").size());
		assertEquals("com.example.video", byAction.get("start").get("pkgname"));
		assertEquals("success", byAction.get("start").get("result"));
		assertEquals("com.example.music", byAction.get("download").get("pkgname"));
		assertEquals("begin", byAction.get("download").get("result"));
		assertEquals(DeviceInfoUtil.getChannelNumber(), byAction.get("start").get("sid"));
	}

	@Test
	public void feedbackIsReportedAndTheCrashLogsGoZippedToTheFtpServer() throws Exception {
		Launcher.start();
		File logDir = new File(NativeCrashHandler.SAVE_FILE_PATH_DIRECTORY + "/log");
		logDir.mkdirs();
		Files.write(new File(logDir, "a.dmp").toPath(), "dump one".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(logDir, "b.dmp").toPath(), "dump two".getBytes(StandardCharsets.UTF_8));
		// The files are read after handleLog so the zip is compared with what the handler left in
		// the directory.
		new NativeCrashHandler(FunApplication.getInstance()).handleLog();
		Map<String, byte[]> logs = new HashMap<String, byte[]>();
		for (File f : logDir.listFiles()) {
			logs.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		// Whole seconds; the upload name is stamped with a second somewhere between here and the
		// moment it is found.
		long from = System.currentTimeMillis() / 1000;

		WebDataManager.reportFeedback("画面 卡顿", "13800000000");
		Map<String, String> p = Reports.stat("/ott/userfeedback").params;
		assertEquals("画面 卡顿", p.get("feedback"));
		assertEquals("13800000000", p.get("tel"));
		String mac = DeviceInfoUtil.getMacAddress(FunApplication.getInstance()).replace(":", "");
		byte[][] zip = new byte[1][];
		waitUntil(() -> {
			// Each second since from is tried as a name, e.g. 2 s passed means three names are
			// looked up.
			for (long s = from; s <= System.currentTimeMillis() / 1000; s++) {
				// The name is the time formatted as yyyy_MM_dd_HH_mm_ss, then "_" and the MAC
				// address without colons.
				String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(s * 1000)) + "_" + mac;
				zip[0] = ReportRoutes.ftpFile("/user_feedback/" + name);
				if (zip[0] != null) {
					return true;
				}
			}
			return false;
		});
		Map<String, byte[]> zipped = new HashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip[0]))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				zipped.put(e.getName(), in.readAllBytes());
			}
		}
		// The zip must hold exactly the log files by name, each with the same bytes.
		assertEquals(logs.keySet(), zipped.keySet());
		for (String name : logs.keySet()) {
			assertArrayEquals(logs.get(name), zipped.get(name));
		}
	}

	@Test
	public void aThemeIsReportedOncePerAddressAndDayUnlessItIsSetAsDefault() throws Exception {
		Launcher.start();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		WebDataManager.reportTheme("蓝色", "http://img.example/blue.zip", false, true);
		Reports.await(ReportRoutes.STATS_HOST, "/ott/theme", 1);
		// The reportTime preference set to today marks the day on which the theme was reported.
		waitUntil(() -> today.equals(FuntvSharedPreferences.getInstance().getFromSharePreference("reportTime")));
		// The same theme again that day sends nothing, while the red one, passing true as the
		// third argument, is reported with setdefault "true".
		WebDataManager.reportTheme("蓝色", "http://img.example/blue.zip", false, true);
		WebDataManager.reportTheme("红色", "http://img.example/red.zip", true, false);
		Reports.await(ReportRoutes.STATS_HOST, "/ott/theme", 2);
		Thread.sleep(300);
		List<BackEnd.Request> got = backEnd.received(ReportRoutes.STATS_HOST, "/ott/theme");
		assertEquals(2, got.size());
		assertEquals("蓝色", got.get(0).params.get("name"));
		assertEquals("true", got.get(0).params.get("use"));
		assertEquals(today, got.get(0).params.get("time"));
		assertEquals("红色", got.get(1).params.get("name"));
		assertEquals("http://img.example/red.zip", got.get(1).params.get("url"));
		assertEquals("true", got.get(1).params.get("setdefault"));
	}

	@Test
	public void scriptErrorsAreReportedWithTheirClassAndText() throws Exception {
		Launcher.start();
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		WebDataManager.reportCocosCrash("HomeScene", "TypeError: x is undefined");
		Map<String, String> p = Reports.stat("/ott/jserror").params;
		String after = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		assertEquals("HomeScene", p.get("errclass"));
		assertEquals("TypeError: x is undefined", p.get("errcontent"));
		// The fixed-width format lets string order match time order, so the report time lies
		// between the two readings.
		assertTrue(p.get("reporttime").compareTo(before) >= 0 && p.get("reporttime").compareTo(after) <= 0);
	}

	@Test
	public void unstampedPlayTimesFallBackAndEachPlayReportsOnce() throws Exception {
		AppContext2 ac = ReportUtil.initFbufferAndPlaytmReport();
		// With both flags cleared, each report can be sent once; the second call of each sends
		// nothing more.
		ReportUtil.setFristBufferReport(false);
		ReportUtil.setPlayTimeReport(false);
		// The film media type is reported as vt 2, where the tv play in the player test gave 1.
		ac.reportAssistant.mediaType = "vfilm";
		ReportUtil.doFirstBufferReport(ac, ac.reportAssistant);
		ReportUtil.doFirstBufferReport(ac, ac.reportAssistant);
		ReportUtil.doPlayTimeReport(ac, ac.reportAssistant);
		ReportUtil.doPlayTimeReport(ac, ac.reportAssistant);
		Map<String, String> p = Reports.stat("/ecom_mobile/fbuffer").params;
		// Without stamps, the first buffer falls back to 45000 ms and the play time to 300000 ms,
		// and mid is empty.
		assertEquals("45000", p.get("btm"));
		assertEquals("2", p.get("vt"));
		p = Reports.stat("/ecom_mobile/playtm").params;
		assertEquals("300000", p.get("vtm"));
		assertEquals("", p.get("mid"));
		Thread.sleep(300);
		assertEquals(1, backEnd.received(ReportRoutes.STATS_HOST, "/ecom_mobile/fbuffer").size());
		assertEquals(1, backEnd.received(ReportRoutes.STATS_HOST, "/ecom_mobile/playtm").size());
	}

	@Test
	public void downloadErrorsReportTheMessageForPicturesAndTheCodeOtherwise() throws Exception {
		AppContext2 ac = AppContext2.getInstance();
		// The first argument "1" marks a picture: ok carries the message and imgok the last
		// argument.
		ReportUtil.doResDownloadReport(ac, new DownloadErrorReport("1", "/sdcard/a.png", 0L, "0", "0", "error picFile", "", "-1"));
		// Waiting for the first request fixes the order, so the picture report is get(0) and the
		// json one get(1).
		Reports.await(ReportRoutes.STATS_HOST, "/ott/resdownload", 1);
		// For other kinds, ok carries the seventh argument, "-1", instead of the message.
		ReportUtil.doResDownloadReport(ac, new DownloadErrorReport("0", "http://api.video.example/x", 0L, "0", "0", "error json", "-1", "1"));
		Map<String, String> picture = Reports.await(ReportRoutes.STATS_HOST, "/ott/resdownload", 2).get(0).params;
		Map<String, String> json = backEnd.received(ReportRoutes.STATS_HOST, "/ott/resdownload").get(1).params;
		assertEquals("error picFile", picture.get("ok"));
		assertEquals("-1", picture.get("imgok"));
		assertEquals("-1", json.get("ok"));
		assertEquals("http://api.video.example/x", json.get("url"));
	}
}

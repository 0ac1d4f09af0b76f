package com.milavia.tv.utils.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.TrafficStats;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.upgrade.UpgradeReportHelper;
import com.milavia.tv.utils.DeviceInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;
import stubserver.ReportRoutes;
import unnamed.AppContext2;
import unnamed.DownloadErrorReport;
import unnamed.KeyValuePair;
import unnamed.ReportAssistant;
import unnamed.ReportParams;
import unnamed.TextPair;
import unnamed.ThemeInfo;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
	}

	private static long num(Map<String, String> p, String key) {
		return Long.parseLong(p.get(key));
	}

	private static boolean near(long value, long expected) {
		return value >= expected && value < expected + 5000;
	}

	@Test
	public void bootReportIsSentOnceWithTheMeasuredBootTime() throws Exception {
		FunApplication app = FunApplication.getInstance();
		app.mScreenWidthPixels = 1280;
		app.mScreenHeightPixels = 720;
		// as AppActivity does: onCreate, then onResume twice
		AppContext2 ac = ReportUtil.initBootReport();
		ac.bootStartReportInfo.bootTime -= 1500;
		for (int i = 0; i < 2; i++) {
			ReportUtil.setBootReport(ac);
			ac.bootStartReportInfo.bootTime = System.currentTimeMillis() - ac.bootStartReportInfo.bootTime;
			ReportUtil.bootStartReport(ReportUtil.bootStartReport(ac.bootStartReportInfo), ac.reportCallback);
		}
		Map<String, String> p = Reports.stat("/ecom_mobile/bootstrap").params;
		assertTrue(near(num(p, "btime"), 1500));
		assertEquals("1280*720", p.get("sr"));
		assertEquals("1", p.get("ok"));
		assertEquals("yes", p.get("isui"));
		assertEquals(DeviceInfoUtil.getMacAddress(app), p.get("mac"));
		assertEquals(DeviceInfoUtil.getAppVersionName(), p.get("ver"));
		Thread.sleep(300);
		assertEquals(1, backEnd.received("stat.mediaservice.example", "/ecom_mobile/bootstrap").size());
	}

	@Test
	public void playStatisticsCarryWhatThePlayerMeasured() throws Exception {
		long now = System.currentTimeMillis();
		AppContext2 ac = ReportUtil.initFbufferAndPlaytmReport();
		ReportAssistant r = ac.reportAssistant;
		ReportUtil.setFristBufferReport(false);
		ReportUtil.setPlayTimeReport(false);
		ac.firstBufferReportInfo.bufferTime = now - 2000;
		ac.playTimeReportInfo.realWatchTime = now - 60000;
		r.firstBufferTime = now - 2000;
		r.currentNetRate = TrafficStats.getTotalRxBytes();
		r.infoHashId = "HASH1";
		r.serverIp = "127.0.0.1";
		r.playerType = "1";
		r.clarity = ReportUtil.getClartityReportType("tv");
		r.mediaType = "tv";
		r.mediaId = "m42";
		r.serialId = "s7";
		r.playStartPosition = 12000;

		ac.firstBufferReportInfo.ok = "0";
		ReportUtil.doFirstBufferReport(ac, r);
		Map<String, String> p = Reports.stat("/ecom_mobile/fbuffer").params;
		assertEquals("HASH1", p.get("ih"));
		assertEquals("0", p.get("ok"));
		assertTrue(near(num(p, "btm"), 2000));
		assertEquals("12000", p.get("bpos"));
		assertEquals("1", p.get("vt"));
		assertEquals("m42", p.get("mid"));
		assertEquals("s7", p.get("eid"));

		r.bufferingPosition = 30000;
		r.lastStuckTime = 400;
		ac.playStuckReportInfo.ok = "0";
		ReportUtil.doStuckBufferReport(r, ac);
		p = Reports.stat("/ecom_mobile/stuck").params;
		assertEquals("30000", p.get("stkpos"));
		assertEquals("400", p.get("stktm"));
		assertEquals("HASH1", p.get("ih"));
		assertEquals(0, r.lastStuckTime);

		r.dragStartPosition = 40000;
		r.bufferingPosition = 41000;
		ac.dragBufferReportInfo.bufferTime = 900;
		ac.dragBufferReportInfo.ok = "0";
		ReportUtil.doDragBufferReport(r, ac);
		p = Reports.stat("/ecom_mobile/dbuffer").params;
		assertEquals("40000", p.get("spos"));
		assertEquals("41000", p.get("bpos"));
		assertEquals("900", p.get("btm"));

		r.playEndPosition = 70000;
		r.pauseNum = 2;
		r.totalPauseTime = 5000;
		r.stuckNum = 1;
		r.totalStuckTime = 400;
		ac.playTimeReportInfo.playBreakReason = "1";
		ReportUtil.doPlayTimeReport(ac, r);
		p = Reports.stat("/ecom_mobile/playtm").params;
		assertEquals("12000", p.get("spos"));
		assertEquals("70000", p.get("epos"));
		assertTrue(near(num(p, "vtm"), 60000));
		assertEquals("2", p.get("pn"));
		assertEquals("5000", p.get("tu"));
		assertEquals("1", p.get("sn"));
		assertEquals("400", p.get("st"));
		assertEquals("1", p.get("pbre"));
		assertEquals("m42", p.get("mid"));
	}

	@Test
	public void unstampedPlayTimesFallBackAndEachPlayReportsOnce() throws Exception {
		AppContext2 ac = ReportUtil.initFbufferAndPlaytmReport();
		ReportUtil.setFristBufferReport(false);
		ReportUtil.setPlayTimeReport(false);
		ac.reportAssistant.mediaType = "vfilm";
		ReportUtil.doFirstBufferReport(ac, ac.reportAssistant);
		ReportUtil.doFirstBufferReport(ac, ac.reportAssistant);
		ReportUtil.doPlayTimeReport(ac, ac.reportAssistant);
		ReportUtil.doPlayTimeReport(ac, ac.reportAssistant);
		Map<String, String> p = Reports.stat("/ecom_mobile/fbuffer").params;
		assertEquals("45000", p.get("btm"));
		assertEquals("2", p.get("vt"));
		p = Reports.stat("/ecom_mobile/playtm").params;
		assertEquals("300000", p.get("vtm"));
		assertEquals("", p.get("mid"));
		Thread.sleep(300);
		assertEquals(1, backEnd.received("stat.mediaservice.example", "/ecom_mobile/fbuffer").size());
		assertEquals(1, backEnd.received("stat.mediaservice.example", "/ecom_mobile/playtm").size());
	}

	@Test
	public void pagesBeforePlayAndTheRecommendationAreReported() throws Exception {
		ReportUtil.appendHomePlayPathString("Home");
		ReportUtil.appendHomePlayPathString("Detail");
		ReportUtil.appendHomePlayPathString("Play");
		ReportUtil.homePlayPathReportInterface("1", "m42", "", "");
		ReportUtil.appendHomePlayPathString("Play");
		ReportUtil.homePlayPathReportInterface("1", "m43", "", "");
		ReportParams params = new ReportParams();
		params.first = "m42";
		params.third = "HASH1";
		params.fourth = "hot";
		params.fifth = "0";
		ReportUtil.doRecommendReport(AppContext2.getInstance(), params);
		List<BackEnd.Request> paths = Reports.await(ReportRoutes.STATS_HOST, "/ott/homeplay", 2);
		// the two reports go out on their own threads: tell them apart by media
		int first = "m42".equals(paths.get(0).params.get("mid")) ? 0 : 1;
		assertEquals("Home,Detail,Play", paths.get(first).params.get("action"));
		assertEquals("m43", paths.get(1 - first).params.get("mid"));
		assertEquals("Play", paths.get(1 - first).params.get("action"));
		Map<String, String> p = Reports.stat("/mobile/appplay").params;
		assertEquals("m42", p.get("mediaid"));
		assertEquals("HASH1", p.get("infohash"));
		assertEquals("hot", p.get("stp"));
		assertEquals(DeviceInfoUtil.getFsudid(), p.get("userid"));
	}

	@Test
	public void startingAnAppIsReportedToTheAppStorePage() throws Exception {
		ReportUtil.doAppStoreReportImpl("com.example.game", "start", "success");
		Map<String, String> p = Reports.stat("/ecom_mobile/appstore").params;
		assertEquals("com.example.game", p.get("pkgname"));
		assertEquals("start", p.get("action"));
		assertEquals("success", p.get("result"));
		assertEquals(DeviceInfoUtil.getChannelNumber(), p.get("sid"));
	}

	@Test
	public void feedbackThemeAndScriptErrorsReachTheOttPages() throws Exception {
		AppContext2 ac = AppContext2.getInstance();
		ReportUtil.doFeedbackReport(ac, new TextPair("画面 卡顿", "13800000000"));
		ReportUtil.doThemeReport(ac, new ThemeInfo("蓝色", "http://img.example/blue.zip", true, false, 0L));
		ReportUtil.doCocosCrashReport(ac, new KeyValuePair("HomeScene", "TypeError: x is undefined"));
		Map<String, String> p = Reports.stat("/ott/userfeedback").params;
		assertEquals("画面 卡顿", p.get("feedback"));
		assertEquals("13800000000", p.get("tel"));
		p = Reports.stat("/ott/theme").params;
		assertEquals("蓝色", p.get("name"));
		assertEquals("true", p.get("setdefault"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(0L)), p.get("time"));
		p = Reports.stat("/ott/jserror").params;
		assertEquals("HomeScene", p.get("errclass"));
		assertEquals("TypeError: x is undefined", p.get("errcontent"));
		assertTrue(p.get("reporttime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void downloadErrorsReportTheMessageForPicturesAndTheCodeOtherwise() throws Exception {
		AppContext2 ac = AppContext2.getInstance();
		ReportUtil.doResDownloadReport(ac, new DownloadErrorReport("1", "/sdcard/a.png", 0L, "0", "0", "error picFile", "", "-1"));
		Reports.await("stat.mediaservice.example", "/ott/resdownload", 1);
		ReportUtil.doResDownloadReport(ac, new DownloadErrorReport("0", "http://api.video.example/x", 0L, "0", "0", "error json", "-1", "1"));
		Map<String, String> picture = Reports.await("stat.mediaservice.example", "/ott/resdownload", 2).get(0).params;
		Map<String, String> json = backEnd.received("stat.mediaservice.example", "/ott/resdownload").get(1).params;
		assertEquals("error picFile", picture.get("ok"));
		assertEquals("-1", picture.get("imgok"));
		assertEquals("-1", json.get("ok"));
		assertEquals("http://api.video.example/x", json.get("url"));
	}

	@Test
	public void upgradeDialogKeysAndDownloadsAreReported() throws Exception {
		UpgradeReportHelper.doUpgradeDialogKeyReport("2.1.0", UpgradeReportHelper.UPGRADE_DIALOG_TYPE_INFO,
				UpgradeReportHelper.UPGRADE_DIALOG_KEY_TYPE_START_NOW, true, "1048576");
		UpgradeReportHelper.doUpgradeDownloadApkReport("2.1.0", "1048576", false);
		Map<String, String> p = Reports.stat("/ott/upgrade_dialog_key").params;
		assertEquals("2.1.0", p.get("tver"));
		assertEquals("info", p.get("dialogtype"));
		assertEquals("start_now", p.get("keytype"));
		assertEquals("1", p.get("ismanual"));
		assertEquals("1048576", p.get("tsize"));
		p = Reports.stat("/ott/upgrade_download_apk").params;
		assertEquals("0", p.get("resulttype"));
	}
}

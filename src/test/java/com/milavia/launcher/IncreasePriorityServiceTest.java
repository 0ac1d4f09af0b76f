/*
 * Drives the launcher against the stub back end and triggers its alarms by hand. fire reads
 * DownloadAlarmManager's private static AlarmManager by reflection and finds, in Robolectric's
 * shadow, the scheduled alarm whose saved intent carries the wanted action. It then starts
 * IncreasePriorityService with that intent. The first test stores a favorite and a browse record,
 * checks that the upload alarm reports and syncs them, deletes the local favorites and checks that
 * the download alarm brings them back. The second test checks which caches each cache alarm
 * clears.
 */
package com.milavia.launcher;

import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.utils.report.Reports;
import com.telvelio.dataManager.Accounts;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DownloadAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import org.cocos2dx.javascript.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.AccountRoutes;
import stubserver.BackEnd;
import unnamed.DiskBasedCache;
import unnamed.FunDatabaseHelper;

/** The alarms that the web data start and the login set, each starting the service with its action. */
@RunWith(RobolectricTestRunner.class)
public class IncreasePriorityServiceTest {

	@Before
	public void setUp() throws Exception {
		// Clearing the back end's received requests keeps an earlier test's traffic from
		// satisfying this test's waits.
		BackEnd.start().clearReceived();
		Launcher.start();
	}

	/** Waits for the alarm with this action and runs the service with the intent it starts. */
	private static void fire(String action) throws Exception {
		// The field is static, so it is read with get(null).
		Field field = DownloadAlarmManager.class.getDeclaredField("am");
		field.setAccessible(true);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Re-read on every pass because the field may only be assigned once the launcher's
			// startup work has run; a null field counts as no alarms yet.
			AlarmManager am = (AlarmManager) field.get(null);
			for (ShadowAlarmManager.ScheduledAlarm alarm : am == null ? java.util.Collections.<ShadowAlarmManager.ScheduledAlarm>emptyList()
					: shadowOf(am).getScheduledAlarms()) {
				Intent intent = shadowOf(alarm.operation).getSavedIntent();
				if (action.equals(intent.getAction())) {
					// Also proves the alarm targets IncreasePriorityService, not just any
					// component with the right action.
					assertEquals(IncreasePriorityService.class.getName(), intent.getComponent().getClassName());
					// Creating the service and calling startCommand with flags 0 and start id 1
					// stands in for the system delivering the alarm.
					Robolectric.buildService(IncreasePriorityService.class, intent).create().startCommand(0, 1);
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alarm " + action);
	}

	@Test
	public void theUploadAlarmSendsTheRecordsAndTodaysBrowsingAndTheDownloadAlarmBringsThemBack() throws Exception {
		// the game's clock, whose day the browsing is counted by
		FunDateTimer.loadDateTime("loop");
		// Waits until the clock has produced a time update, so the browsing below is counted on a
		// loaded day.
		waitFor("launcher.eventCenter.onTimeUpdated(");
		String accountId = Accounts.logIn("Cai");
		DiskBasedCache.addFavorite("102", "Film B", "movie", "http://img.example/b.jpg", "obrilor");
		// The date is today's in yyyyMMdd, so the record falls on the day the upload reports.
		DiskBasedCache.saveBrowseHistory("hot_movie", "101", new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));

		fire("UPLOAD_SQLITE");
		// Waits for exactly one report at that path; its first indexMedia entry must be the
		// browsed media 101.
		JSONArray browsed = JSON.parseObject(Reports.await("report-api.example", "/ocs-report/cocos/report/index", 1).get(0).bodyText())
				.getJSONArray("indexMedia");
		assertEquals("101", browsed.getJSONObject(0).getString("media_id"));
		long end = System.currentTimeMillis() + 10000;
		// The favorite sync reaches the back end separately from the report, so it is polled for
		// up to 10 s.
		while (AccountRoutes.syncedRows(accountId, "mediaFavorite").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("102", AccountRoutes.syncedRows(accountId, "mediaFavorite").getJSONObject(0).getString("media_id"));

		// Deleting the rows directly leaves the remote copy as the only source, so hasFavorites
		// turning true again proves the download restored it.
		FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase().execSQL("DELETE FROM fun_favorite");
		assertFalse(DiskBasedCache.hasFavorites(accountId));
		fire("DOWNLOAD_REMOTE");
		// The refresh script marks the end of the download work, so the check after it sees the
		// restored rows.
		waitFor("home.refreshHomePage()");
		assertTrue(DiskBasedCache.hasFavorites(accountId));
	}

	@Test
	public void theCacheAlarmsClearTheDetailPagesAndThePayCodesWaitingForTheirPicture() throws Exception {
		// Seeds both detail caches and a pay-code JSON; only the detail caches should be cleared
		// by CLEAR_MEDIA_CACHE.
		ConstantUtil.addDetailPageHM("101", "{\"mediaid\":\"101\"}");
		ConstantUtil.addTotalDetailPageHM("s1", "{\"subject\":\"s1\"}");
		ConstantUtil.addMediaQRcodeJson("101", "detail.onPay(replaceData)");
		fire("CLEAR_MEDIA_CACHE");
		assertTrue(ConstantUtil.getCacheDetailPageHM().isEmpty());
		assertTrue(ConstantUtil.getCacheTotalDetailPageHM().isEmpty());
		assertEquals("detail.onPay(replaceData)", ConstantUtil.getMediaQRcodeJson("101"));

		// as LoginPicTask sets it when the pay code's picture is not there yet
		DownloadAlarmManager.startOnceAlarm();
		// fire finds this action only among the alarms already scheduled, and startOnceAlarm above
		// is called to schedule it first.
		fire("CLEAR_BUY_MEDIA_JSON");
		assertNull(ConstantUtil.getMediaQRcodeJson("101"));
	}
}

/*
 * Each test starts from Accounts.startLauncher and compares the tables of funtv.db with what the
 * stub account and report routes received. Records are written through the same entry points the
 * game and the player use. The until and waitFor calls then wait for the background work to
 * finish. Favourites with ucs_status 0 are the ones still to send: the tests wait for that count
 * to reach 0 after an upload and expect 1 when the reply is refused.
 */
package unnamed;

import static com.milavia.launcher.GameScripts.waitFor;
import static com.telvelio.dataManager.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.IncreasePriorityService;
import com.milavia.tv.R;
import com.milavia.tv.utils.report.Reports;
import com.telvelio.dataManager.Accounts;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.WebDataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;
import stubserver.BackEnd;

/** The guest's and the account's records going up to the cloud, down after login, and to and from the backup file. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
	/**
	 * A series with id 301 and two episodes, parsed into MediaPageInfo. It is the one playHistory
	 * row that the tests expect.
	 */
	private static final String MEDIA = "{\"mediaid\":\"301\",\"name_cn\":\"Series C\",\"mtype\":\"tv\","
			+ "\"s_pic\":\"http://pic.example/c.jpg\",\"order_type\":\"asc\",\"origin\":\"sohu\",\"torrents\":["
			+ "{\"serialid\":\"s1\",\"index\":\"1\",\"taskname\":\"Ep 1\"},{\"serialid\":\"s2\",\"index\":\"2\",\"taskname\":\"Ep 2\"}]}";

	@Before
	public void startLauncher() throws Exception {
		Accounts.startLauncher();
	}

	private static SQLiteDatabase db() {
		return FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
	}

	/**
	 * Reads the first column of the first row. The count(*) queries used here always return one
	 * row.
	 */
	private static int count(String sql) {
		Cursor cursor = db().rawQuery(sql, null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/** A guest's favourite (which the game uploads at once) and play history, as the game and the player save them. */
	private static void guestRecords() throws Exception {
		// Both records belong to the guest, whose user id is empty. The wait ends only when both
		// exist and no favourite is left with ucs_status 0.
		WebDataManager.cocosSaveFavoriteMedia("101", "Film A", "movie", "http://img.example/a.jpg?7", "obrilor");
		FunHistoryDao.saveHistoryAsync(JSON.parseObject(MEDIA, MediaPageInfo.class), "hd", 1, 125, "chi", 1);
		until(() -> FunHistoryDao.hasHistory("") && DiskBasedCache.hasFavorites("")
				&& count("SELECT count(*) FROM fun_favorite WHERE ucs_status=0") == 0);
	}

	/** Clicks the view showing text. */
	private static boolean click(View view, String text) {
		// Walks the tree depth first and clicks the first TextView whose text matches exactly.
		// Returns performClick's result, or false if no view matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The intent that DownloadAlarmManager's alarm gives IncreasePriorityService. */
	private static void alarm(String action) {
		// Creates the service with that action and runs onStartCommand once on the test thread,
		// with flags 0 and startId 1.
		Robolectric.buildService(IncreasePriorityService.class,
				new Intent(FunApplication.getInstance(), IncreasePriorityService.class).setAction(action)).create().startCommand(0, 1);
	}

	/**
	 * Joins the media_id values with spaces. For example, rows 101, 105 and 104 give "101 105
	 * 104", and an empty array gives "".
	 */
	private static String mediaIds(JSONArray rows) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			ids.append(rows.getJSONObject(i).getString("media_id")).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void guestRecordsGoUpToTheAccountAfterLoginAndComeDownOnAFreshDevice() throws Exception {
		guestRecords();
		// The guest favourite is already uploaded under the empty user id before anyone logs in.
		assertTrue(Arrays.asList(mediaIds(AccountRoutes.syncedRows("", "mediaFavorite")).split(" ")).contains("101"));
		String accountId = Accounts.logIn("Cai");

		WebDataManager.cocosShouldShowSyncDialog();
		until(() -> ShadowDialog.getLatestDialog() != null);
		// The sync dialog's buttons are found by the text of the sync_ok string, not by id.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FunApplication.getInstance().getString(R.string.sync_ok)));
		// After the click, the guest's history row and favourite row both appear under the new
		// account.
		until(() -> AccountRoutes.syncedRows(accountId, "playHistory").size() == 1
				&& AccountRoutes.syncedRows(accountId, "mediaFavorite").size() == 1);
		assertEquals("301", mediaIds(AccountRoutes.syncedRows(accountId, "playHistory")));
		assertEquals("101", mediaIds(AccountRoutes.syncedRows(accountId, "mediaFavorite")));
		until(() -> count("SELECT count(*) FROM fun_favorite WHERE ucs_status=0") == 0);

		// Emptying both tables stands for a fresh device. The DOWNLOAD_REMOTE alarm then brings
		// the account's rows back, asks the game to refresh home, and stores a download time.
		db().execSQL("DELETE FROM fun_favorite");
		db().execSQL("DELETE FROM fun_history");
		alarm("DOWNLOAD_REMOTE");
		waitFor("home.refreshHomePage()");
		assertTrue(DiskBasedCache.hasFavorites(accountId));
		assertTrue(FunHistoryDao.hasHistory(accountId));
		assertFalse(DiskBasedCache.hasFavorites(""));
		assertTrue(FuntvSharedPreferences.getInstance().getTimeFromSharePreference("downloadTime") > 0);
	}

	@Test
	public void uploadAnsweredWithoutRetCodeLeavesTheRecordsToSend() throws Exception {
		DiskBasedCache.addFavorite("102", "Film B", "movie", "http://img.example/b.jpg", "obrilor");
		// a reply that is no upload answer: the sync route's refusal of an unknown account
		new SqliteInfoUploadTask(null, "http://ott-api.example/ocs-report/cocos/sync/incr?user_id=nobody", null).run();
		// The reply carries no retCode, so the favourite is still counted as unsent.
		assertEquals(1, count("SELECT count(*) FROM fun_favorite WHERE ucs_status=0"));
	}

	@Test
	public void todaysHomeBrowsingIsUploadedThenDeleted() throws Exception {
		until(() -> HomePageTask.getHomePage() != null);
		// Setting the position on hot_movie records three browse rows for today. The UPLOAD_SQLITE
		// alarm posts them in the order 101, 105, 104 with their item_name, and then the table is
		// emptied.
		WebDataManager.cocosSetHomePagePositon("hot_movie", 0);
		until(() -> count("SELECT count(*) FROM home_browse_history") == 3);
		alarm("UPLOAD_SQLITE");
		BackEnd.Request upload = Reports.await("report-api.example", "/ocs-report/cocos/report/index", 1).get(0);
		JSONArray rows = JSON.parseObject(upload.bodyText()).getJSONArray("indexMedia");
		assertEquals("101 105 104", mediaIds(rows));
		assertEquals("hot_movie", rows.getJSONObject(0).getString("item_name"));
		until(() -> count("SELECT count(*) FROM home_browse_history") == 0);
	}

	@Test
	public void guestRecordsAreBackedUpToAFileAndRestoredOnAFreshInstall() throws Exception {
		guestRecords();
		DatabaseBackupTask backupTask = new DatabaseBackupTask();
		backupTask.execute("backupDatabase");
		until(() -> backupTask.getStatus() == AsyncTask.Status.FINISHED);
		// The backup is JSON text in a file named funtv.db under funtvBackup, holding
		// mediaFavorite and playHistory arrays.
		File backup = new File(ConstantUtil.getCompPath() + "funtvBackup", "funtv.db");
		JSONObject saved = JSON.parseObject(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
		assertEquals("101", mediaIds(saved.getJSONArray("mediaFavorite")));
		assertEquals("301", mediaIds(saved.getJSONArray("playHistory")));

		db().execSQL("DELETE FROM fun_favorite");
		db().execSQL("DELETE FROM fun_history");
		DatabaseBackupTask restoreTask = new DatabaseBackupTask();
		// The restore command string is passed exactly as the task expects it. The restore puts
		// the guest's rows back into the emptied tables.
		restoreTask.execute("restroeDatabase");
		until(() -> restoreTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(DiskBasedCache.hasFavorites("") && FunHistoryDao.hasHistory(""));
	}
}

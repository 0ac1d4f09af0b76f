/*
 * Builds a legacy fun.db holding one history row and one favourite row, then reopens the database
 * the way the app does at start. The test checks that funtv.db now serves those rows through the
 * history and favourite helpers, is at schema version 9, and that fun.db has been removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.funtv.FunApplication;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunDatabaseHelperTest {

	@Test
	public void initDatabaseCreatesFuntvDbAndMovesTheOldFunDbRows() throws Exception {
		FunApplication app = FunApplication.getInstance();
		SQLiteDatabase old = app.openOrCreateDatabase("fun.db", Context.MODE_PRIVATE, null);
		// The legacy columns have no types. play_time_in_seconds is stored as 33 and must come
		// back as the string "33".
		old.execSQL("create table fsc_history(media_id, user_id, name_cn, display_type, operation_time, play_time_in_seconds,"
				+ " serial_id, serial_index, serial_title, serial_language, serial_clarity)");
		old.execSQL("insert into fsc_history values('501', 'x', 'Old Film', 'movie', 100, 33, 's1', '1', 'Ep 1', 'chi', 'hd')");
		old.execSQL("create table fsc_favorite(media_id, user_id, operation_time, name_cn, display_type)");
		old.execSQL("insert into fsc_favorite values('502', 'x', 100, 'Old Show', 'tv')");
		old.close();

		// FreshDatabase clears the helper's singleton, so initDatabase runs again and finds
		// fun.db.
		FreshDatabase.open();

		JSONObject item = new JSONObject(FunHistoryDao.getHistoryJson()).getJSONArray("items").getJSONObject(0);
		assertEquals("501", item.getString("media_id"));
		assertEquals("33", item.getString("play_time_in_seconds"));
		assertTrue(DiskBasedCache.getNonMovieFavoritesJson().contains("502"));
		assertEquals(9, FunDatabaseHelper.getInstance(app).getWritableDatabase().getVersion());
		assertFalse(Arrays.asList(app.databaseList()).contains("fun.db"));
	}
}

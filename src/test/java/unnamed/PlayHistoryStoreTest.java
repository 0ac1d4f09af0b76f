/*
 * Checks play history as the player saves it from a parsed media page: the listed row, the
 * per-media progress lookup, one row kept per media across saves, and the short-video position
 * store. Saves run off the test thread, so waitForHistory and a similar loop poll the store every
 * 20 ms for up to five seconds before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.SvideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play history as the player saves it (FunHistoryDao.saveHistoryAsync) and the game reads it. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryStoreTest {

	/**
	 * There are two torrents, s1 with index "1" and s2 with index "2". An episode argument of 1 in
	 * the save calls therefore selects s2 ("Ep 2") and 0 selects s1.
	 */
	private static final String MEDIA = "{\"mediaid\":\"301\",\"name_cn\":\"Series C\",\"mtype\":\"tv\","
			+ "\"s_pic\":\"http://pic.example/c.jpg\",\"order_type\":\"asc\",\"origin\":\"sohu\",\"torrents\":["
			+ "{\"serialid\":\"s1\",\"index\":\"1\",\"taskname\":\"Ep 1\"},{\"serialid\":\"s2\",\"index\":\"2\",\"taskname\":\"Ep 2\"}]}";

	@Before
	public void openDatabase() throws Exception {
		FreshDatabase.open();
	}

	private static JSONArray history() throws Exception {
		return new JSONObject(FunHistoryDao.getHistoryJson()).getJSONArray("items");
	}

	/**
	 * Returns when exactly one row has the given play time or after five seconds, whichever comes
	 * first. It never fails by itself on timeout; the asserts that follow do.
	 */
	private static void waitForHistory(String playTime) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// history() is re-read for each check, so the loop sees the latest row count and time from
		// the async save.
		while (!(history().length() == 1 && playTime.equals(history().getJSONObject(0).getString("play_time_in_seconds")))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void playerRecordIsListedGivesProgressAndIsDeleted() throws Exception {
		MediaPageInfo info = JSON.parseObject(MEDIA, MediaPageInfo.class);
		// as PlayerController.saveHistory: page, clarity, episode index, position, language, mode
		FunHistoryDao.saveHistoryAsync(info, "hd", 1, 125, "chi", 1);
		waitForHistory("125");

		JSONObject item = history().getJSONObject(0);
		assertEquals("301", item.getString("media_id"));
		// The episode argument 1 resolved to the second torrent, whose taskname is Ep 2.
		assertEquals("Ep 2", item.getString("serial_title"));
		assertEquals("hd", item.getString("serial_clarity"));
		assertEquals("chi", item.getString("serial_language"));
		assertEquals("http://pic.example/c.jpg", item.getString("s_pic_url"));

		// With media 301 from sohu and both int arguments 2, the lookup reports s2's index "2",
		// the saved 125 seconds and update_num 2.
		JSONObject progress = new JSONObject(FunHistoryDao.getWatchProgressJson("301", "sohu", 2, 2));
		assertEquals("2", progress.getString("serial_index"));
		assertEquals(125, progress.getInt("play_time_in_seconds"));
		assertEquals(2, progress.getInt("update_num"));
		JSONObject unknown = new JSONObject(FunHistoryDao.getWatchProgressJson("999", "sohu", 1, 1));
		// A media with no history still gives a JSON object: serial_index is the string "null" and
		// the play time is 0.
		assertEquals("null", unknown.getString("serial_index"));
		assertEquals(0, unknown.getInt("play_time_in_seconds"));

		FunHistoryDao.deleteHistory("301", "sohu");
		assertEquals(0, history().length());
		assertFalse(FunHistoryDao.hasHistory(""));
	}

	@Test
	public void laterRecordOfTheSameMediaUpdatesItsRow() throws Exception {
		MediaPageInfo info = JSON.parseObject(MEDIA, MediaPageInfo.class);
		FunHistoryDao.saveHistoryAsync(info, "sd", 0, 40, "eng", 1);
		// The first save must land before the second starts, or the two async writes could
		// interleave and leave the wrong final row.
		waitForHistory("40");
		FunHistoryDao.saveHistoryAsync(info, "hd", 1, 90, "chi", 1);
		waitForHistory("90");

		// Only one row remains because the same media id and origin updates the existing row. It
		// moves from s1 to s2, and max_watched becomes 2, the index of s2.
		assertEquals(1, history().length());
		assertEquals("s2", history().getJSONObject(0).getString("serial_id"));
		assertEquals(2, history().getJSONObject(0).getInt("max_watched"));
		FunHistoryDao.markAllDeleted();
		assertTrue(history().length() == 0 && !FunHistoryDao.hasHistory(""));
	}

	@Test
	public void shortVideoPositionIsKeptForTheVideoPlayedAndRemoved() throws Exception {
		SvideoInfo.SvideoData data = JSON.parseObject(
				"{\"videoid\":7,\"title\":\"Clip\",\"plots\":\"a\",\"relateVideo\":[{\"videoid\":8,\"title\":\"Next clip\",\"plots\":\"b\"}],\"currentIndex\":1}",
				SvideoInfo.SvideoData.class);
		// The test expects the 42 under related video 8 (currentIndex 1) and none under the
		// top-level videoid 7.
		DiskBasedCache.saveVideoHistory(data, 42);
		long end = System.currentTimeMillis() + 5000;
		// Same five-second, 20 ms poll as waitForHistory, because this save is also asynchronous.
		while (DiskBasedCache.getVideoHistoryProgress(8) != 42 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(42, DiskBasedCache.getVideoHistoryProgress(8));
		assertEquals(0, DiskBasedCache.getVideoHistoryProgress(7));

		DiskBasedCache.removeVideoHistory(data);
		// Removing with the same data clears video 8's position, which then reads as 0.
		assertEquals(0, DiskBasedCache.getVideoHistoryProgress(8));
	}
}

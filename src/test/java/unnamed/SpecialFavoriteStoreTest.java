/*
 * Checks special-topic favourites. Saving the same id twice keeps one row, and a page or a single
 * record comes back as JSON with an action url ending in the id. An unknown id gives the string
 * "null", and rows are removed by id or all at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Special-topic favourites (fun_special) as WebDataManager's cocos*Special* statics use them. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFavoriteStoreTest {

	@Before
	public void openDatabase() throws Exception {
		FreshDatabase.open();
	}

	@Test
	public void specialsAreSavedOnceQueriedAndDeleted() throws Exception {
		SpecialDao.saveSpecial("sp1", "Topic One", "http://pic.example/1.jpg");
		SpecialDao.saveSpecial("sp1", "Topic One", "http://pic.example/1.jpg");
		SpecialDao.saveSpecial("sp2", "Topic Two", "http://pic.example/2.jpg");

		// Three saves give two items, since sp1 was saved twice.
		JSONArray page = new JSONObject(SpecialDao.getHistoryPage("[0,15]")).getJSONArray("items");
		assertEquals(2, page.length());
		JSONObject one = new JSONObject(SpecialDao.getSpecialRecord("sp1")).getJSONArray("items").getJSONObject(0);
		assertEquals("Topic One", one.getString("name_cn"));
		assertEquals("http://ott-api.example/api/v5/special/sp1", one.getString("action_data"));
		// The result for an unknown id is the bare string "null", not a JSON object, so callers
		// must check it before parsing.
		assertEquals("null", SpecialDao.getSpecialRecord("nope"));

		SpecialDao.deleteSpecial("sp1");
		assertEquals(1, new JSONObject(SpecialDao.getAllHistoryJson()).getJSONArray("items").length());
		// sp2 is still there after sp1 is deleted.
		assertTrue(SpecialDao.hasRecords(""));
		SpecialDao.markAllDeleted();
		assertFalse(SpecialDao.hasRecords(""));
	}
}

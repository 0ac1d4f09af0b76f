/*
 * Checks search history. A record saved twice raises its frequency, and a record with neither a
 * media nor a staff id is not kept. Each listed item gets an action url built from its id, and
 * rows stay pending for upload until marked uploaded. Records are deleted by type and id, or all
 * together.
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

/** Search history (fun_search) as WebDataManager's search statics and the upload task use it. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStoreTest {

	private static final String FILM = "{\"type\":\"media\",\"mediaid\":\"101\",\"name_cn\":\"Film A\",\"from\":0,\"to\":5,"
			+ "\"releasedate\":\"2015\",\"mtype\":\"movie\",\"cutpictime\":3,\"p_pic\":\"http://pic.example/a.jpg\"}";

	@Before
	public void openDatabase() throws Exception {
		FreshDatabase.open();
	}

	@Test
	public void searchesAreCountedListedUploadedAndCleared() throws Exception {
		RequestQueue.insertOrUpdateRecord(FILM);
		RequestQueue.insertOrUpdateRecord(FILM);
		RequestQueue.insertOrUpdateRecord("{\"type\":\"staff\",\"staffid\":\"77\",\"name_cn\":\"Actor\",\"from\":0,\"to\":2,\"picture\":\"p.jpg\"}");
		// This record has no type and no id, and the listing below expects only two items, so it
		// adds nothing.
		RequestQueue.insertOrUpdateRecord("{\"name_cn\":\"no id\"}");

		JSONArray items = new JSONObject(RequestQueue.searchToJson("[0,20]")).getJSONArray("items");
		assertEquals(2, items.length());
		// The order of the film and the staff entry is not asserted, so the film is picked out by
		// mediaid.
		JSONObject film = items.getJSONObject(0).getString("mediaid").equals("101") ? items.getJSONObject(0) : items.getJSONObject(1);
		assertEquals("2", film.getString("frequency"));
		// The action url is the subject path ending in mediaid 101.
		assertEquals("http://ott-api.example/api/v3/subject/101", film.getString("action_data"));

		// Two uploads are pending, one per kept record; the film saved twice counts once.
		assertEquals(2, RequestQueue.getPendingUploads().length());
		RequestQueue.markAllUploaded();
		assertEquals(0, RequestQueue.getPendingUploads().length());

		RequestQueue.deleteRecord("media", "101");
		assertEquals(1, new JSONObject(RequestQueue.searchToJson("[0,20]")).getJSONArray("items").length());
		assertTrue(RequestQueue.hasRecords());
		RequestQueue.clearRecords();
		assertFalse(RequestQueue.hasRecords());
	}
}

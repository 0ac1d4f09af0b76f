/*
 * Checks the filter history. Saving the same query string again raises its frequency instead of
 * adding a row, and the frequency listing turns tag and release date values into display titles.
 * Rows are marked deleted either by query string or all at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Retrieval (filter) history (fun_retrieval) as WebDataManager's retrieval statics use it. */
@RunWith(RobolectricTestRunner.class)
public class RetrievalHistoryStoreTest {

	private static final String THRILLERS = "mtype=movie&region=all&tag=xuanyi&rdate=2010-&order=hot&page=1";

	@Before
	public void openDatabase() throws Exception {
		FreshDatabase.open();
	}

	@Test
	public void filtersAreCountedListedWithTitlesAndCleared() throws Exception {
		RetrievalHistoryDb.saveRetrieval("mtype=tv&region=cn&tag=all&rdate=all&order=new&page=1", "tv", false);
		RetrievalHistoryDb.saveRetrieval(THRILLERS, "movie", false);
		// This is the same query as the line above but with a null type. It still counts toward
		// the existing THRILLERS row, giving two rows with frequency 2.
		RetrievalHistoryDb.saveRetrieval(THRILLERS, null, false);

		// "[0,20]" is the range string passed for paging, and the most frequent filter is expected
		// first.
		JSONArray items = new JSONObject(RetrievalHistoryDb.historyByFrequency("[0,20]")).getJSONArray("items");
		assertEquals(2, items.length());
		JSONObject top = items.getJSONObject(0);
		assertEquals("2", top.getString("frequency"));
		// tag=xuanyi and rdate=2010- come back as their display titles, not the raw query values.
		assertEquals("悬疑", top.getString("tag"));
		assertEquals("2010之前", top.getString("rdate"));
		assertEquals(2, RetrievalHistoryDb.countRecords());

		RetrievalHistoryDb.markDeletedByQuery(THRILLERS);
		// Only the tv filter is left once THRILLERS is marked deleted.
		assertEquals(1, new JSONObject(RetrievalHistoryDb.historyByTime("[0,3]")).getJSONArray("items").length());
		RetrievalHistoryDb.markAllDeleted();
		assertFalse(RetrievalHistoryDb.hasRecords(""));
	}

	@Test
	public void aFilterWithAnEmptyValueAndAPageSizeIsSavedAndDeleted() throws Exception {
		// A query with an empty tag value and an extra pz parameter must still be saved as one row
		// and found again by the same string for deletion.
		String anyTag = "mtype=movie&region=all&tag=&rdate=all&order=hot&page=1&pz=20";
		RetrievalHistoryDb.saveRetrieval(anyTag, "movie", false);
		assertEquals(1, RetrievalHistoryDb.countRecords());
		RetrievalHistoryDb.markDeletedByQuery(anyTag);
		assertFalse(RetrievalHistoryDb.hasRecords(""));
	}
}

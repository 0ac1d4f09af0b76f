/*
 * Checks, on a database reset before each test, that favourites are added, found, listed by kind
 * and removed. It also checks that favourites saved while an account is logged in belong to that
 * account and leave the listing when the account is cleared, and that a VIP picture key keeps only
 * its latest url, timestamp and md5. The `items` helper reads the items array that each listing
 * returns as JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.telvelio.dataManager.AccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favourite, account and VIP rows that the game's statics and the login/VIP tasks keep in funtv.db. */
@RunWith(RobolectricTestRunner.class)
public class MediaFavoriteStoreTest {

	@Before
	public void openDatabase() throws Exception {
		// The store is reset before every test, so counts and emptiness checks such as
		// isAccountTableEmpty start from nothing.
		FreshDatabase.open();
	}

	private static JSONArray items(String json) throws Exception {
		return new JSONObject(json).getJSONArray("items");
	}

	@Test
	public void favouritesAreAddedCheckedListedByKindAndRemoved() throws Exception {
		DiskBasedCache.addFavorite("101", "Film A", "movie", "http://img.example/a.jpg?777", "obrilor");
		DiskBasedCache.addFavorite("202", "Show B", "tv", "http://pic.example/b.jpg", "sohu");

		// The stored row has a.jpg?777 and the check passes a.jpg?888, yet it matches on id and
		// origin. The movie listing below then carries ?888, so the check also refreshes the
		// stored picture url.
		assertTrue(DiskBasedCache.checkFavorite("101", "http://img.example/a.jpg?888", "obrilor"));
		assertFalse(DiskBasedCache.checkFavorite("999", "http://img.example/x.jpg", "obrilor"));

		JSONArray movies = items(DiskBasedCache.getMovieFavoritesJson());
		assertEquals(1, movies.length());
		assertEquals("101", movies.getJSONObject(0).getString("media_id"));
		assertTrue(movies.getJSONObject(0).getString("s_pic_url").contains("888"));
		JSONArray shows = items(DiskBasedCache.getNonMovieFavoritesJson());
		assertEquals(1, shows.length());
		assertEquals("http://pic.example/b.jpg", shows.getJSONObject(0).getString("s_pic_url"));

		DiskBasedCache.removeFavorite("202", "sohu");
		assertEquals(0, items(DiskBasedCache.getNonMovieFavoritesJson()).length());
		DiskBasedCache.deleteMovieFavorites();
		// Favourite 202 was removed and the movie favourites were deleted, so the guest id, the
		// empty string, has nothing left.
		assertFalse(DiskBasedCache.hasFavorites(""));
	}

	@Test
	public void loginAccountOwnsNewRowsAndLogoutGoesBackToGuest() {
		assertTrue(DiskBasedCache.isAccountTableEmpty());
		DiskBasedCache.saveAccount(JSON.parseObject(
				"{\"msg\":{\"account_id\":\"u42\",\"account_name\":\"Ann\",\"sso_token\":\"tok9\"}}", AccountInfo.class));
		// Both values come from the msg object of the parsed login response.
		assertEquals("u42", DiskBasedCache.getAccountId());
		assertEquals("tok9", DiskBasedCache.getSsoToken());

		DiskBasedCache.addFavorite("101", "Film A", "movie", "http://pic.example/a.jpg", "sohu");
		assertTrue(DiskBasedCache.hasFavorites("u42"));
		// The favourite added after login is owned by u42, so the guest id "" has none.
		assertFalse(DiskBasedCache.hasFavorites(""));

		DiskBasedCache.clearAccounts();
		assertTrue(DiskBasedCache.isAccountTableEmpty());
		assertEquals("", FunHistoryDao.getUserId());
		// Adding 1 to indexOf turns "not found" (-1) into 0, so the assert expects "101" to be
		// absent after logout.
		assertEquals(0, DiskBasedCache.getMovieFavoritesJson().indexOf("101") + 1);
	}

	@Test
	public void vipPictureKeepsTimestampAndMd5Apart() {
		DiskBasedCache.saveVipInfo(2, "http://pic.example/free.jpg", 1500000000L, "abc123");
		// The second save for key 2 replaces the first, so all three getters give the later
		// values. The timestamp comes back as a string.
		DiskBasedCache.saveVipInfo(2, "http://pic.example/free2.jpg", 1600000000L, "def456");
		assertEquals("http://pic.example/free2.jpg", DiskBasedCache.getVipPicUrl(2));
		assertEquals("1600000000", DiskBasedCache.getVipTimestamp(2));
		assertEquals("def456", DiskBasedCache.getVipMd5(2));
		// Key 3 was never saved, so the getter gives null rather than an empty string.
		assertNull(DiskBasedCache.getVipTimestamp(3));
	}
}

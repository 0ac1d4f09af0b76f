/*
 * Keeps "special" records in the fun_special SQLite table, mostly scoped to the user id from
 * FunHistoryDao.getUserId(). Deletion is soft (is_del), and ucs_status 0 marks a row as pending
 * sync: local saves and deletes set it, while rows written from incoming JSON get 1. Reads turn
 * cursor rows into org.json objects for display or upload, and rows with an empty user_id can be
 * imported and merged into the current user. Database and JSON failures are printed and swallowed,
 * so callers see empty or partial results rather than exceptions. An instance also acts as a
 * Volley request filter keyed on an owner object.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue.RequestFilter;
import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.HttpUrl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialDao implements RequestFilter {

	/**
	 * Tag object that apply compares requests against by reference.
	 */
	private final Object owner;

	SpecialDao(RequestQueue requestQueue, Object owner) {
		this.owner = owner;
	}


	/**
	 * Takes a JSON array string whose first two elements become the LIMIT offset and row count,
	 * and returns {"items":[...]} holding the current user's live records, newest operation_time
	 * first. Example: "[10,20]" skips the 10 newest rows and returns up to 20.
	 */
	public static String getHistoryPage(String str) {
		Object[] list = null;
		if (str == null) {
			list = null;
		} else {
			str = str.trim();
			if (str.length() == 0) {
				list = null;
			} else {
				List parseArray = JSON.parseArray(str, Object.class);
				// Elements come back as Java objects, and toString below turns a number 10 into
				// "10" for binding.
				list = parseArray.toArray(new Object[parseArray.size()]);
			}
		}
		String[] strArr;
		if (list == null) {
			// A null or blank argument binds LIMIT 0,0, which SQLite answers with no rows, so the
			// result is {"items":[]}.
			strArr = new String[]{"0", "0"};
		} else {
			strArr = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				strArr[i] = list[i] == null ? null : list[i].toString();
			}
		}
		JSONArray items = queryItems("select * from fun_special where user_id=? and is_del=0 order by operation_time desc limit ?,?", new String[]{FunHistoryDao.getUserId(), strArr[0], strArr[1]});

		JSONObject obj = new JSONObject();
		try {
			obj.put("items", items);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Returns the literal string "null", not a Java null, when the current user has no live row
	 * for specialId. Otherwise it wraps the matching rows as getHistoryPage does.
	 */
	public static String getSpecialRecord(String specialId) {
		JSONArray queryItems = queryItems("select * from fun_special where special_id=? and user_id=? and is_del=0 order by operation_time desc", new String[]{specialId, FunHistoryDao.getUserId()});
		if (queryItems.length() == 0) {
			return "null";
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("items", queryItems);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Same row shape as getHistoryPage, but with no paging, so every live record of the current
	 * user is included.
	 */
	public static String getAllHistoryJson() {
		JSONArray queryItems = queryItems("select * from fun_special where user_id=? and is_del=0 order by operation_time desc", new String[]{FunHistoryDao.getUserId()});
		JSONObject obj = new JSONObject();
		try {
			obj.put("items", queryItems);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Maps each row to a display object made of columns 1 to 4 under their column names plus fixed
	 * action, style and display fields. If anything throws, the rows collected so far are still
	 * returned.
	 */
	public static JSONArray queryItems(String sql, String[] selectionArgs) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		Cursor rawQuery = null;
		JSONArray items = new JSONArray();
		try {
			rawQuery = db.rawQuery(sql, selectionArgs);
			String[] columnNames = rawQuery.getColumnNames();
			while (rawQuery.moveToNext()) {
				JSONObject obj = new JSONObject();
				// Column 0, which the inserts fill with null, and columns from 5 on (user_id and
				// the flags) are left out.
				for (int i = 1; i < 5; i++) { // name start index 1
					obj.put(columnNames[i], rawQuery.getString(i));
				}
				String specialId = rawQuery.getString(1);

				obj.put("action_type", "@special");
				// The special_id from column 1 fills the placeholder in the format string from
				// getSpecialUrl.
				obj.put("action_data", String.format(HttpUrl.getSpecialUrl(), new Object[]{specialId}));
				obj.put("item_style", "home_history_favorite");
				obj.put("style", "favorite");
				obj.put("display_type", "special");
				items.put(obj);
			}
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Throwable th) {
			if (rawQuery != null) {
				rawQuery.close();
			}
			// Errors beyond Exception close the cursor and then propagate to the caller.
			throw th;
		}
		return items;
	}


	/**
	 * The row stays, but is_del=1 hides it from the live queries, and ucs_status=0 lets
	 * getUnsyncedItems report the deletion.
	 */
	public static void deleteSpecial(String id) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		try {
			db.execSQL("UPDATE fun_special SET is_del=1, ucs_status=0 where special_id=? and user_id=?", new String[]{id, FunHistoryDao.getUserId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a live record for the current user with operation_time in epoch seconds and ucs_status
	 * 0, pending sync.
	 */
	public static void saveSpecial(String specialId, String name, String picUrl) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor rawQuery = null;
		try {
			rawQuery = db.rawQuery("SELECT * FROM fun_special WHERE special_id=? and user_id=? and is_del=0 ", new String[]{specialId, userId});
			// An existing live row for this special and user is left untouched, so saving twice
			// neither duplicates it nor refreshes its time.
			if (rawQuery != null && !rawQuery.moveToNext()) {
				db.execSQL("INSERT OR REPLACE INTO fun_special VALUES(null,?,?,?,?,?,?,?)", new Object[]{specialId, name, picUrl, Long.valueOf(System.currentTimeMillis() / 1000), userId, Integer.valueOf(0), Integer.valueOf(0)});
			}
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Throwable th) {
			if (rawQuery != null) {
				rawQuery.close();
			}
			throw th;
		}
	}


	/**
	 * Soft-deletes every record of the current user and flags each one as pending sync.
	 */
	public static void markAllDeleted() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		try {
			db.execSQL("UPDATE fun_special SET is_del=1, ucs_status=0 where user_id=?", new Object[]{FunHistoryDao.getUserId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes soft-deleted rows of all users for good, then marks every remaining row as synced.
	 */
	public static void purgeDeleted() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		try {
			db.execSQL("delete from fun_special where is_del=?", new Object[]{Integer.valueOf(1)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Has its own try, so it runs even when the delete fails.
		try {
			db.execSQL("UPDATE fun_special SET ucs_status=?", new Object[]{Integer.valueOf(1)});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Matches only when the request's tag is the very owner object, so an equal but distinct tag
	 * does not match.
	 */
	@Override
	public final boolean apply(Request<?> request) {
		if (request.getTag() == owner)
			return true;
		return false;
	}


	/**
	 * Merges one JSON record (special_id, name_cn, s_pic_url, operation_time) into the current
	 * user's rows. A missing key throws inside the try, so nothing is written and the exception is
	 * printed.
	 */
	public static void saveFromJson(JSONObject jSONObject) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor rawQuery = null;
		try {
			rawQuery = db.rawQuery("SELECT * FROM fun_special WHERE special_id=? AND user_id=? AND is_del=0", new String[]{jSONObject.getString("special_id"), userId});
			if (rawQuery == null || !rawQuery.moveToNext()) {
				// Rows created here get ucs_status 1, so getUnsyncedItems does not send them back.
				db.execSQL("INSERT OR REPLACE INTO fun_special VALUES(null,?,?,?,?,?,?,?)", new Object[]{jSONObject.getString("special_id"), jSONObject.getString("name_cn"), jSONObject.getString("s_pic_url"), Integer.valueOf(jSONObject.getInt("operation_time")), userId, Integer.valueOf(1), Integer.valueOf(0)});
			} else {
				// An existing live row keeps its name and picture. Only operation_time is
				// overwritten, and its ucs_status is unchanged.
				db.execSQL("UPDATE fun_special SET operation_time=? where special_id=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(jSONObject.getInt("operation_time")), jSONObject.getString("special_id"), userId});
			}
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rawQuery != null) {
				rawQuery.close();
			}
		} catch (Throwable th) {
			if (rawQuery != null) {
				rawQuery.close();
			}
			throw th;
		}
	}

	// Copies the records stored without a user id to the current user, keeping the newer operation time.
	public static void migrateGuestRecords() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor rawQuery = null;
		Cursor rawQuery2 = null;
		try {
			// The outer cursor walks live rows with an empty user_id. Column 1 is special_id and
			// column 4 is operation_time.
			rawQuery = db.rawQuery("SELECT * FROM fun_special WHERE user_id=? AND is_del=0", new String[]{""});
			while (rawQuery != null && rawQuery.moveToNext()) {
				// Closes the previous lookup before opening the next, so at most one inner cursor
				// is open at a time.
				if (rawQuery2 != null) {
					rawQuery2.close();
				}
				rawQuery2 = db.rawQuery("SELECT * FROM fun_special WHERE special_id=? and user_id=? AND is_del=0", new String[]{rawQuery.getString(1), userId});
				// When the current user already has a live row for this special, the guest time
				// wins only if strictly later. Example: guest 200 against user 150 updates the
				// user row to 200 and sets ucs_status 0, while equal times leave it as is.
				if (rawQuery2 == null || rawQuery2.moveToNext()) {
					if (!(rawQuery.getInt(4) > rawQuery2.getInt(4))) {
						continue;
					} else {
						db.execSQL("UPDATE fun_special SET operation_time=?, ucs_status=? where special_id=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(rawQuery.getInt(4)), Integer.valueOf(0), rawQuery.getString(1), userId});
					}
				} else {
					// With no match, the empty-user row is copied under userId with ucs_status 0,
					// queueing it for sync. The source row is kept.
					db.execSQL("INSERT OR REPLACE INTO fun_special VALUES(null,?,?,?,?,?,?,?)", new Object[]{rawQuery.getString(1), rawQuery.getString(2), rawQuery.getString(3), Integer.valueOf(rawQuery.getInt(4)), userId, Integer.valueOf(0), Integer.valueOf(0)});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rawQuery != null) {
				rawQuery.close();
			}
			if (rawQuery2 != null) {
				rawQuery2.close();
			}
		}
	}

	/**
	 * Reads unsynced rows of every user, not just the current one. Column 6 is skipped and column
	 * 7 (is_del) is sent, so deletions reach the server. Each item is tagged with virtualUser as
	 * virtual_user.
	 */
	public static JSONArray getUnsyncedItems(String virtualUser) {
		Cursor cursor = null;
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		JSONArray jSONArray = new JSONArray();
		try {
			// Rows reach ucs_status 0 through saveSpecial, deleteSpecial, markAllDeleted and
			// migrateGuestRecords. Rows written by saveFromJson and importItems start at 1 and are
			// skipped.
			cursor = db.rawQuery("SELECT * FROM fun_special WHERE ucs_status=0", null);
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject jSONObject = new JSONObject();
				for (int i = 1; i < 6; i++) {
					jSONObject.put(columnNames[i], cursor.getString(i));
				}
				jSONObject.put(columnNames[7], cursor.getString(7));
				jSONObject.put("virtual_user", virtualUser);
				jSONArray.put(jSONObject);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Throwable th) {
			if (cursor != null) {
				cursor.close();
			}
			throw th;
		}
		return jSONArray;
	}

	/**
	 * Lists live rows with an empty user_id in upload shape: columns 1 to 5 plus column 7, with no
	 * display fields and no virtual_user.
	 */
	public static JSONArray getGuestItems() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		Cursor rawQuery = null;
		JSONArray jSONArray = new JSONArray();
		try {
			rawQuery = db.rawQuery("SELECT * FROM fun_special WHERE user_id=? AND is_del=0", new String[]{""});
			String[] columnNames = rawQuery.getColumnNames();
			while (rawQuery.moveToNext()) {
				JSONObject jSONObject = new JSONObject();
				for (int i = 1; i < 6; i++) {
					jSONObject.put(columnNames[i], rawQuery.getString(i));
				}
				// Because of the is_del=0 filter, this value is 0 for every row here.
				jSONObject.put(columnNames[7], rawQuery.getString(7));
				jSONArray.put(jSONObject);
			}
			if (rawQuery != null) {
				rawQuery.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (rawQuery != null) {
				rawQuery.close();
			}

		} catch (Throwable th) {
			if (rawQuery != null) {
				rawQuery.close();
			}

			throw th;
		}
		return jSONArray;
	}

	/**
	 * Stores each element as an empty-user record with ucs_status 1. Elements are handled
	 * independently, so a bad one is printed and skipped while the loop moves on.
	 */
	public static void importItems(JSONArray jSONArray) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		for (int i = 0; i < jSONArray.length(); i++) {
			Cursor rawQuery = null;
			try {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				// The lookup has no is_del filter, so even a soft-deleted empty-user row for that
				// special blocks the insert.
				rawQuery = db.rawQuery("SELECT * FROM fun_special WHERE special_id=? and user_id=?", new String[]{jSONObject.getString("special_id"), ""});
				if (rawQuery != null && !rawQuery.moveToNext()) {
					db.execSQL("INSERT OR REPLACE INTO fun_special VALUES(null,?,?,?,?,?,?,?)", new Object[]{jSONObject.getString("special_id"), jSONObject.getString("name_cn"), jSONObject.getString("s_pic_url"), Integer.valueOf(jSONObject.getInt("operation_time")), "", Integer.valueOf(1), Integer.valueOf(0)});
				}
				if (rawQuery != null) {
					rawQuery.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (rawQuery != null) {
					rawQuery.close();
				}
			} catch (Throwable th) {

				if (rawQuery != null) {
					rawQuery.close();
				}
				throw th;
			}
		}
	}

	/**
	 * Returns true only when the count of live rows for userId is above zero. An empty cursor or
	 * any exception yields false.
	 */
	public static boolean hasRecords(String userId) {
		boolean hasRows = true;
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
		Cursor rawQuery = null;
		try {
			rawQuery = db.rawQuery("select count(*) from fun_special where is_del=0 and user_id=?", new String[]{userId});
			if (rawQuery != null && rawQuery.moveToNext()) {
				int i = rawQuery.getInt(0);
				if (i <= 0) {
					hasRows = false;
				}
				return hasRows;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the cursor on every return path, including the early returns above.
			if (rawQuery != null) {
				rawQuery.close();
			}
		}
	}


}

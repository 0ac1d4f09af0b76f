package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.ConstantUtil;
import com.telvelio.dataManager.DefaultMenuHashMap;
import com.telvelio.dataManager.HttpUrl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a response body, its headers and a not-modified flag, and provides
 * static helpers for the search/retrieval history stored in the
 * {@code fun_retrieval} SQLite table: queries rendered as JSON, upserts,
 * soft deletes, purging and merging of anonymous rows into the current
 * user's history.
 */
public class RetrievalHistoryDb {
    public final byte[] body;
    public final Map<String, String> headers;
    public final boolean notModified;

    /**
     * {@code statusCode} is accepted but not stored.
     */
    public RetrievalHistoryDb(int statusCode, byte[] body, Map<String, String> headers,
                              boolean notModified) {
        this.body = body;
        this.headers = headers;
        this.notModified = notModified;
    }

    /** Creates an instance with status 200 and {@code notModified} false. */
    public RetrievalHistoryDb(byte[] bytes, Map<String, String> map) {
        this(200, bytes, map, false);
    }

    /**
     * Returns retrieval history sorted by {@code frequency DESC, operation_time DESC}.
     *
     * @param cond JSON array holding the limit offset and row count
     */
    public static String historyByFrequency(String cond) {
        // cond must hold at least two elements, or arr[1] throws ArrayIndexOutOfBoundsException
        // here, outside any catch.
        String[] arr = parseParams(cond);

        // SQLite reads "limit ?,?" as offset then count. For example, cond "[20,10]" skips 20 rows
        // and returns at most 10.
        JSONArray jsonArray = queryRecords(
                "select * from fun_retrieval where user_id=?" + " and is_del=0"
                    + " order by frequency desc,operation_time desc limit ?,?",
                new String[]{FunHistoryDao.getUserId(), arr[0], arr[1]});
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("items", jsonArray);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // The result always has the shape {"items":[...]}. A failed query yields an empty items
        // array.
        return jsonObject.toString();
    }

    /**
     * Returns retrieval history sorted by {@code operation_time DESC}.
     *
     * @param cond JSON array holding the limit offset and row count
     */
    public static String historyByTime(String cond) {
        String[] arr = parseParams(cond);

        JSONArray jsonArray = queryRecords(
                "select * from fun_retrieval where user_id=?" + " and is_del=0"
                    + " order by operation_time desc limit ?,?",
                new String[]{FunHistoryDao.getUserId(), arr[0], arr[1]});
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("items", jsonArray);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Parses a JSON array string into a string array whose elements are
     * stringified. Returns {@code ["0", "0"]} when input is null/empty.
     */
    public static String[] parseParams(String str) {
        Object[] objects;
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) {
                objects = null;
            } else {
                // The input must be a JSON array. Each element is turned into a string, so the
                // number 20 becomes "20", while a null element stays null.
                List array = JSON.parseArray(str, Object.class);
                objects = array.toArray(new Object[array.size()]);
            }
        } else {
            objects = null;
        }
        String[] arr;
        if (objects == null) {
            // The default ["0","0"] means offset 0 and count 0, so the history queries return no
            // rows.
            arr = new String[]{"0", "0"};
        } else {
            arr = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                arr[i] = (objects[i] != null) ? objects[i].toString() : null;
            }
        }
        return arr;
    }

    /**
     * Runs {@code sql} with {@code selectionArgs} and maps every row to a
     * JSONObject, translating the condition columns through
     * {@link ConstantUtil#getRetrievalCondHT()} and tagging items with
     * {@code item_style=home_history_favorite_retrieve}.
     */
    public static JSONArray queryRecords(String sql, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            cursor = writableDatabase.rawQuery(sql, selectionArgs);
            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                // cursorToJson catches its own errors, so a row that fails to map is still added,
                // carrying only the fields set before the failure plus the two tags.
                jsonObject = cursorToJson(columnNames, ConstantUtil.getRetrievalCondHT(), cursor);
                jsonObject.put("item_style", "home_history_favorite_retrieve");
                jsonObject.put("action_type", "@retrieve");
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /**
     * Maps a cursor row to a JSONObject. Columns 1..5 (mtype, region, tag,
     * rdate, order) are translated through {@code hashMap} unless they are
     * {@code "all"}; when a value is missing there, the default menu map from
     * {@link DefaultMenuHashMap} is used from then on. The raw values of these
     * five columns are also collected in order to build the retrieval page URL
     * (see {@link HttpUrl#getRetrievalPageUrl()}).
     */
    public static JSONObject cursorToJson(String[] names, HashMap<String, String> hashMap, Cursor cursor) {
        JSONObject obj = new JSONObject();
        HashMap<String, String> keyHashMap;
        String translated;
        // There are five slots, one for each of columns 1..5, defaulting to "" so the URL format
        // always gets five arguments.
        String[] rawKeys = {"", "", "", "", ""};
        int j = 0;
        try {
            keyHashMap = hashMap;
            for (int i = 0; i < names.length; i++) {
                // Column 0 and columns 6 onward are copied untranslated.
                if (i > 0 && i < 6) {
                    if ("all".equals(cursor.getString(i))) {
                        obj.put(names[i], "all");
                    } else {
                        String mapped;
                        mapped = keyHashMap.get(cursor.getString(i));
                        if (mapped == null) {
                            // After the first miss, keyHashMap stays on the default menu map for
                            // the remaining columns of this row. A miss there too puts a null
                            // value.
                            keyHashMap = DefaultMenuHashMap.getMenuHashmap();
                            translated = keyHashMap.get(cursor.getString(i));
                        } else {
                            translated = mapped;
                        }
                        obj.put(names[i], translated);
                    }
                    // The URL uses the raw column value, not the translated one. An "all" value is
                    // passed through unchanged.
                    rawKeys[j] = cursor.getString(i);
                    j++;
                } else {
                    obj.put(names[i], cursor.getString(i));
                }
            }
            // The URL pattern is filled with five string arguments, in the order mtype, region,
            // tag, rdate, order.
            String actionData = String.format(HttpUrl.getRetrievalPageUrl(), rawKeys[0], rawKeys[1], rawKeys[2], rawKeys[3], rawKeys[4]);
            obj.put("action_data", actionData);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return obj;
    }

    /**
     * UPSERT a row parsed out of a web search URL.
     *
     * <p>{@code params} is the query-string portion; its '&'-delimited
     * params except the last supply {@code mtype, region, tag, rdate, order}.
     *
     * <ul>
     *   <li>No existing row (is_del=0 for this user): INSERT with frequency=1.</li>
     *   <li>Existing row: increments {@code frequency} and refreshes
     *       {@code operation_time}:
     *       <ul>
     *         <li>tabName null/empty and duplicate=false: UPDATE of
     *             frequency + operation_time only.</li>
     *         <li>otherwise: UPDATE setting frequency, operation_time,
     *             tab_name and resets {@code ucs_status} to 0.</li>
     *       </ul>
     *   </li>
     * </ul>
     */
    public static void saveRetrieval(String params, String tabName, boolean duplicate) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String[] keyValues = {"", "", "", "", ""};
        // For example, "mtype=1&region=2&tag=3&rdate=4&order=5&page=1" yields the five key values,
        // and the last segment is ignored. A segment like "tag=" gives an empty value, and segments
        // after the fifth key are ignored. A segment without '=' throws here before the try block,
        // so the exception reaches the caller.
        String[] split = params.split("&");
        for (int i = 0; i < split.length - 1 && i < keyValues.length; i++) {
            keyValues[i] = split[i].split("=", -1)[1];
        }
        Cursor cursor = null;
        String userId = FunHistoryDao.getUserId();
        try {
            cursor = writableDatabase.rawQuery("SELECT * FROM fun_retrieval WHERE mtype=?"
                    + " and region=?"
                    + " and tag=?"
                    + " and rdate=?"
                    + " and `order`=?"
                    + " and user_id=?"
                    + " and is_del=0",
                    new String[]{keyValues[0], keyValues[1], keyValues[2], keyValues[3], keyValues[4], userId});
            // A new row has columns 1..5 as the key, 6 as frequency, 8 as operation_time in
            // seconds, 9 as user_id and 12 as tab_name. The value order must match the table's
            // column order.
            if (cursor != null && !cursor.moveToNext()) {
                writableDatabase.execSQL("insert into fun_retrieval values(null,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        keyValues[0], keyValues[1], keyValues[2], keyValues[3], keyValues[4], Integer.valueOf(1), Integer.valueOf(0),
                        Long.valueOf(System.currentTimeMillis() / 1000), userId, 0, 0, tabName});
            } else {
                // Column 0 is used as media_id in the UPDATE, and column 6 is the stored
                // frequency. For example, a stored frequency of 3 becomes 4.
                int rowId = cursor.getInt(0);
                int frequency = cursor.getInt(6) + 1;
                if (duplicate || !TextUtils.isEmpty(tabName)) {
                    long nowSec = System.currentTimeMillis() / 1000L;
                    String tabNameValue;
                    // When duplicate is true but tabName is null, tab_name is stored as "".
                    if (tabName == null) {
                        tabNameValue = "";
                    } else {
                        tabNameValue = tabName;
                    }
                    writableDatabase.execSQL("UPDATE fun_retrieval SET frequency = ?, operation_time=?, tab_name=?, ucs_status=?"
                            + " WHERE media_id=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(frequency), Long.valueOf(nowSec), tabNameValue, Integer.valueOf(0), Integer.valueOf(rowId), userId});
                } else {
                    long nowSec = System.currentTimeMillis() / 1000L;
                    writableDatabase.execSQL("UPDATE fun_retrieval SET frequency = ?, operation_time=?" + " WHERE media_id=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(frequency), Long.valueOf(nowSec), Integer.valueOf(rowId), userId});
                }
            }
            // The cursor is closed on every path. Exceptions are logged and swallowed, and other
            // Throwables are rethrown after closing.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /** Soft-deletes every row of the current user, resetting {@code ucs_status}. */
    public static void markAllDeleted() {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            // This has no is_del filter, so every row of the user is flagged. Resetting ucs_status
            // to 0 makes getUnsyncedRecords return these rows again.
            writableDatabase.execSQL("UPDATE fun_retrieval SET is_del=1, ucs_status=0 where user_id=?", new Object[]{FunHistoryDao.getUserId()});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /** Soft-deletes the row with the given {@code media_id} for the current user. */
    public static void markDeletedByMediaId(String mediaId) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String userId = FunHistoryDao.getUserId();
        try {
            writableDatabase.execSQL("UPDATE fun_retrieval SET is_del=1, ucs_status=0" + " where media_id=?" + " and user_id=?", new Object[]{mediaId, userId});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Soft-deletes the current user's row whose composite key {@code (mtype,
     * region, tag, rdate, order)} matches the '&'-delimited params of
     * {@code query} (the last segment is ignored).
     */
    public static void markDeletedByQuery(String query) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String[] strArr = {"", "", "", "", ""};
        String[] split = query.split("&");
        // The parsing is the same as in saveRetrieval, and a segment without '=' also throws before
        // the try block.
        for (int i = 0; i < split.length - 1 && i < strArr.length; i++) {
            strArr[i] = split[i].split("=", -1)[1];
        }
        String userId = FunHistoryDao.getUserId();
        try {
            writableDatabase.execSQL("UPDATE fun_retrieval SET is_del=1, ucs_status=0 where user_id=?"
                    + " and mtype=? and region=? and tag=? and rdate=? and `order`=?",
                    new Object[]{userId, strArr[0], strArr[1], strArr[2], strArr[3], strArr[4]});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Physically removes rows flagged {@code is_del=1} and then sets
     * {@code ucs_status=1} on all remaining rows.
     */
    public static void purgeDeleted() {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            // This deletes flagged rows of every user, not only the current one.
            writableDatabase.execSQL("delete from fun_retrieval where is_del=?",
                    new Object[]{Integer.valueOf(1)});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // This runs even if the delete failed. Every remaining row gets ucs_status=1, so
        // getUnsyncedRecords returns nothing until a row is changed again.
        try {
            writableDatabase.execSQL("UPDATE fun_retrieval" + " SET ucs_status=?",
                    new Object[]{Integer.valueOf(1)});
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Upserts a retrieval record coming from a JSON source.
     * Keyed by the composite {@code (mtype, region, tag, rdate, order)}
     * columns and scoped to the current user.
     *
     * <ul>
     *   <li>No existing row: INSERT with frequency=1.</li>
     *   <li>Existing row whose local {@code frequency} is greater than the
     *       incoming one: nothing is updated.</li>
     *   <li>Otherwise: UPDATE frequency and operation_time, plus tab_name when
     *       supplied.</li>
     * </ul>
     */
    public static void upsertFromJson(JSONObject jsonObject) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String userId = FunHistoryDao.getUserId();
        Cursor cursor = null;
        try {
            cursor = writableDatabase.rawQuery("SELECT * FROM fun_retrieval WHERE mtype=?"
                    + " and region=?"
                    + " and tag=?"
                    + " and rdate=?"
                    + " and `order`=?"
                    + " and user_id=?"
                    + " and is_del=0",
                    new String[]{jsonObject.getString("mtype"), jsonObject.getString("region"), jsonObject.getString("tag"), jsonObject.getString("rdate"), jsonObject.getString("order"), userId});
            String tabName = null;
            try {
                // A missing tab_name throws here and is logged, leaving tabName null, so the row is
                // written without a tab name.
                tabName = jsonObject.getString("tab_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (cursor == null || !cursor.moveToNext()) {
                // A missing key field or frequency/operation_time makes getString/getInt throw a
                // JSONException. It is caught below, so nothing is written.
                writableDatabase.execSQL("insert into fun_retrieval values(null,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        jsonObject.getString("mtype"), jsonObject.getString("region"), jsonObject.getString("tag"), jsonObject.getString("rdate"), jsonObject.getString("order"), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(jsonObject.getInt("operation_time")), userId, 1, 0, tabName});
            } else if (cursor.getInt(6) > jsonObject.getInt("frequency")) {
                // Local row has a higher frequency — keep it and skip this upsert.
                cursor.close();
                // There is no finally block, so the cursor has to be closed before this early
                // return.
                return;
            } else if (!TextUtils.isEmpty(tabName)) {
                // Rows are matched by the composite key rather than by media_id, so every live row
                // of this user with that key is updated.
                writableDatabase.execSQL("UPDATE fun_retrieval SET frequency=?, operation_time=?, tab_name=? where mtype=? and region=? and tag=? and rdate=? and `order`=? and user_id=? and is_del=0 ", new Object[]{Integer.valueOf(jsonObject.getInt("frequency")), Integer.valueOf(jsonObject.getInt("operation_time")), tabName, jsonObject.getString("mtype"), jsonObject.getString("region"), jsonObject.getString("tag"), jsonObject.getString("rdate"), jsonObject.getString("order"), userId});
            } else {
                writableDatabase.execSQL("UPDATE fun_retrieval SET frequency=?, operation_time=? where mtype=? and region=? and tag=? and rdate=? and `order`=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(jsonObject.getInt("frequency")), Integer.valueOf(jsonObject.getInt("operation_time")), jsonObject.getString("mtype"), jsonObject.getString("region"), jsonObject.getString("tag"), jsonObject.getString("rdate"), jsonObject.getString("order"), userId});
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Copies the live rows stored with an empty {@code user_id} into the
     * current user's history.
     *
     * <p>For each such row:
     * <ul>
     *   <li>If no row with the same composite key exists for the current
     *       user, INSERT a copy with frequency=1.</li>
     *   <li>If one exists and the copied row's {@code operation_time} is
     *       newer, update its {@code operation_time} and {@code frequency}
     *       (and {@code tab_name} when present) with {@code ucs_status=0}.</li>
     * </ul>
     */
    public static void mergeDuplicates() {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String userId = FunHistoryDao.getUserId();
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            // This selects rows stored with an empty user_id. If the current user id is also
            // empty, each row finds itself below, and equal operation_time means nothing changes.
            cursor = writableDatabase.rawQuery("SELECT * FROM fun_retrieval WHERE user_id=? AND is_del=0", new String[]{""});
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                // The current user's copy is looked up by the same five key columns.
                cursor2 = writableDatabase.rawQuery("SELECT * FROM fun_retrieval WHERE mtype=?"
                        + " and region=?"
                        + " and tag=?"
                        + " and rdate=?"
                        + " and `order`=?"
                        + " and user_id=?"
                        + " AND is_del=0",
                        new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), userId});
                if (cursor2 != null && !cursor2.moveToNext()) {
                    // The copy keeps the source row's operation_time and tab_name. Source rows are
                    // neither removed nor flagged, but a second run finds the copy with equal
                    // operation_time and changes nothing.
                    writableDatabase.execSQL("insert into fun_retrieval values(null,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), 1, 1, Integer.valueOf(cursor.getInt(8)), userId, 0, 0, cursor.getString(12)});
                } else if (cursor.getInt(8) > cursor2.getInt(8)) {
                    String tabName = cursor.getString(12);
                    if (!TextUtils.isEmpty(tabName)) {
                        writableDatabase.execSQL("UPDATE fun_retrieval SET operation_time=?, frequency=?, ucs_status=?, tab_name=? where mtype=? and region=? and tag=? and rdate=? and `order`=? and user_id=? and is_del=0 ", new Object[]{Integer.valueOf(cursor.getInt(8)), Integer.valueOf(cursor.getInt(6)), 0, tabName, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), userId});
                    } else {
                        writableDatabase.execSQL("UPDATE fun_retrieval SET operation_time=?, frequency=?, ucs_status=? where mtype=? and region=? and tag=? and rdate=? and `order`=? and user_id=? and is_del=0", new Object[]{Integer.valueOf(cursor.getInt(8)), Integer.valueOf(cursor.getInt(6)), 0, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), userId});
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            throw th;
        }
    }

    /**
     * Returns every row with {@code ucs_status=0} as a JSONArray, each record
     * decorated with the given {@code virtual_user}. Columns 1..6 and 8, 9,
     * 11, 12 are copied under their cursor column names.
     */
    public static JSONArray getUnsyncedRecords(String virtualUser) {
        Cursor cursor = null;
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        JSONArray jsonArray = new JSONArray();
        try {
            // There is no user_id or is_del filter, so unsynced rows of every user, flagged
            // deleted or not, are returned.
            cursor = writableDatabase.rawQuery("SELECT * FROM fun_retrieval WHERE ucs_status=0", null);
            String[] columnNames = cursor.getColumnNames();
            new StringBuilder("names: ").append(Arrays.toString(columnNames));
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                // Columns 1..6 (key and frequency), 8 (operation_time), 9, 11 and 12 (tab_name)
                // are sent. Columns 0, 7 and 10 are left out.
                for (int i = 1; i < 7; i++) {
                    jsonObject.put(columnNames[i], cursor.getString(i));
                }
                jsonObject.put(columnNames[8], cursor.getString(8));
                jsonObject.put(columnNames[9], cursor.getString(9));
                jsonObject.put(columnNames[11], cursor.getString(11));
                jsonObject.put(columnNames[12], cursor.getString(12));
                jsonObject.put("virtual_user", virtualUser);
                jsonArray.put(jsonObject);
            }
            new StringBuilder("jsonArray: ").append(jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /** @return count of live rows (is_del=0) for the current user, or 0. */
    public static int countRecords() {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String userId = FunHistoryDao.getUserId();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = writableDatabase.rawQuery("select count(*) from fun_retrieval where is_del=0 and user_id=?", new String[]{userId});
            // The result is 0 when the query returns no row. Only SQLiteException is caught here,
            // so other exceptions reach the caller.
            return (cursor == null || !cursor.moveToNext()) ? count : cursor.getInt(0);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param userId user id to look up
     * @return {@code true} when that user has at least one live row (is_del=0).
     */
    public static boolean hasRecords(String userId) {
        SQLiteDatabase writableDatabase = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor cursor = null;
        try {
            // This counts rows for the given user id, not for FunHistoryDao.getUserId().
            cursor = writableDatabase.rawQuery("select count(*) from fun_retrieval where is_del=0 and user_id=?", new String[]{userId});
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
            int count = cursor.getInt(0);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

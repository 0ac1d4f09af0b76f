/*
 * Reads and writes per-user playback history rows in the fun_history SQLite table and returns them
 * as JSON for display and for exchange with other copies of the history. Rows belong to the id
 * from getUserId, which turns a missing account into "", so rows with user_id "" hold history
 * saved without an account; mergeDuplicateHistory copies those to the signed-in user. Deletion is
 * soft: is_del=1 hides a row from reads until purgeDeletedHistory removes it. ucs_status marks
 * sync state: local writes set 0 so queryUnsyncedHistory returns the row, while imported rows and
 * purgeDeletedHistory set 1. Most methods catch exceptions and print them instead of throwing.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alibaba.fastjson.JSON;
import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.MediaPageInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunHistoryDao {
    public String text;
    public long startTime;
    public long endTime;
    public Map<String, String> extras = Collections.emptyMap();
    public long duration;
    public byte[] data;

    /**
     * Returns every live (is_del=0) row of the current user, newest operation_time first, as
     * {"items": [...]} with each item shaped by queryToJsonArray; with no rows the result is
     * {"items": []}.
     */
    public static String getHistoryJson() {
        JSONArray array = queryToJsonArray(
                new StringBuilder().append("select * from fun_history where is_del=0")
                        .append(" and user_id=?").append(" order by operation_time desc").toString(),
                new String[] { getUserId() });
        JSONObject history = new JSONObject();
        try {
            history.put("items", array);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return history.toString();
    }

    /**
     * Same listing as getHistoryJson but paged: offset is JSON array text whose first two elements
     * become the SQLite "limit ?,?" arguments, skip count then row count. For example "[20, 10]"
     * gives limits {"20","10"} and returns rows 21 to 30 of the newest-first list.
     */
    public static String getHistoryPageJson(String offset) {
        String result = null;
        Object[] params = null;
        if (offset != null) {
            offset = offset.trim();
            if (offset.length() != 0) {
                // fastjson parses the text into a list of arbitrary values; each non-null one is
                // then bound to SQLite as its toString() form, and null elements stay null.
                List<Object> templist = JSON.parseArray(offset, Object.class);
                params = templist.toArray(new Object[templist.size()]);
            }
        }
        String[] limits = null;
        if (params == null) {
            // A null or blank offset gives "limit 0,0", which matches no rows, so the result is
            // {"items": []}.
            limits = new String[] { "0", "0" };
        } else {
            limits = new String[params.length];
            for (int i = 0; i < params.length; i++)
                limits[i] = (params[i] == null ? null : params[i].toString());
        }

        JSONArray array = queryToJsonArray(
                new StringBuilder().append("select * from fun_history where is_del=0")
                        .append(" and user_id=?").append(" order by operation_time desc").append(" limit ?,?").toString(),
                new String[] { getUserId(), limits[0], limits[1] });
        JSONObject historyItems = new JSONObject();
        try {
            historyItems.put("items", array);
            // result stays null only if put throws; a failed query still yields an items array,
            // possibly empty.
            result = historyItems.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Runs sql with args and turns each row into a JSONObject keyed by the cursor's column names,
     * plus derived picture and action fields; this is the item shape for getHistoryJson,
     * getHistoryPageJson and getWatchProgressJson. Columns are picked by position, so the SELECT
     * must return the fun_history columns in table order, as the select * callers do. Any
     * exception ends the loop, and the rows already built are still returned.
     */
    public static JSONArray queryToJsonArray(String sql, String[] args) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor c = null;
        JSONArray historyArray = new JSONArray();
        try {
            c = db.rawQuery(sql, args);
            String[] columns = c.getColumnNames();

            while (c.moveToNext()) {
                JSONObject item = new JSONObject();
                // Column 1 is also read below as the media id; column 2 is not copied into the
                // JSON.
                item.put(columns[1], c.getString(1));
                for (int index = 3; index < 12; index++) {
                    item.put(columns[index], c.getString(index));
                }
                // Two int columns counted from the end (length-6 and length-5);
                // getWatchProgressJson reads max_watched and secondmax_watched from these objects,
                // so this window has to cover them.
                for (int index = columns.length - 6; index < columns.length - 4; index++) {
                    item.put(columns[index], c.getInt(index));
                }
                String mediaId = c.getString(1);
                String origin = c.getString(18);
                // Rows of origin "obrilor" get URLs built from HttpUrl format templates: the
                // picture URL from a hash of the media id plus the stored time_stamp (column 16)
                // when non-empty, and action_data from the media id. Other origins use the stored
                // picurl (column 17) as-is and another media URL template.
                if ("obrilor".equals(origin)) {
                    String funTimeStamp = c.getString(16);
                    String pictureHash = ImageDownloadHandler.calculateHashForPicture(mediaId);
                    // saveRecord stores time_stamp as "" when the saved url had no "?" part, which
                    // selects the template without a stamp.
                    if (0 == funTimeStamp.length()) {
                        item.put("s_pic_url", String.format(HttpUrl.getPictureUrl(), pictureHash, mediaId));
                    } else {
                        item.put("s_pic_url", String.format(HttpUrl.getPictureWithStampUrl(), pictureHash, mediaId, funTimeStamp));
                    }
                    item.put("action_data", String.format(HttpUrl.getFunMediaUrl(), mediaId));
                } else {
                    String picUrl = c.getString(17);
                    item.put("s_pic_url", picUrl);
                    item.put("action_data", String.format(HttpUrl.getSohuMediaUrl(), mediaId));
                }
                // Column 18, the origin compared above, is also copied under its own column name.
                item.put(columns[18], c.getString(18));
                // Fixed presentation keys, identical for every item.
                item.put("action_type", "@media_detail_page");
                item.put("item_style", "home_history_favorite");
                item.put("style", "history");
                historyArray.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return historyArray;
    }

    /**
     * Hands the save to a new PlayHistoryThread and returns at once. The synchronized lock covers
     * only creating and starting the thread, so it does not order the work the started threads do.
     */
    public static synchronized void saveHistoryAsync(MediaPageInfo mediaInfo, String serialId, int playmode,
            int curPos, String origin, int display_type) {
        PlayHistoryThread thread = new PlayHistoryThread(mediaInfo, playmode, origin, serialId, curPos, display_type);
        thread.start();
    }

    /**
     * Writes one playback record for the current user: pair.first carries the media and its
     * watched counters, pair.second the episode details, and pair.index is stored as
     * play_time_in_seconds. With no live row for the same media id, user and origin it inserts a
     * new one; otherwise it updates that row in place. Both paths stamp operation_time with the
     * current Unix time in seconds and set ucs_status to 0, which puts the row in
     * queryUnsyncedHistory's result.
     */
    public static void saveRecord(IndexedPair pair) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor c = null;
        String user_id = getUserId();
        String time_stamp = "";
        String picurl = "";
        // For this origin, the text between the first and second "?" of url is stored as
        // time_stamp; for example, "a.jpg?123" stores "123", and "a.jpg" stores "".
        if ("obrilor".equals(pair.first.origin)) {
            String[] tempString = pair.first.url.split("\\?");

            time_stamp = tempString.length > 1 ? tempString[1] : "";
        } else {
            // Other origins keep the full url in picurl, which queryToJsonArray later serves
            // unchanged, and leave time_stamp empty.
            picurl = pair.first.url;
        }
        try {
            c = db.rawQuery(
                    "SELECT * FROM fun_history WHERE media_id=? AND user_id=? and is_del=0 and origin=?",
                    new String[] { pair.first.mediaId, user_id, pair.first.origin });
            // An empty cursor means no live row; a soft-deleted row (is_del=1) does not match the
            // lookup, so this insert path is taken for it.
            if (c != null && !c.moveToNext()) {
                db.execSQL(
                        "insert or replace into fun_history(media_id, user_id, name_cn, display_type, serial_id, serial_index, serial_title, serial_clarity, serial_language, play_time_in_seconds, operation_time, ucs_status, max_watched, secondmax_watched, is_del, time_stamp, picurl, origin)"
                                + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[] {
                                pair.first.mediaId,
                                user_id,
                                pair.first.name,
                                pair.first.displayType,
                                pair.second.serialId,
                                pair.second.serialIndex,
                                pair.second.serialTitle,
                                pair.second.serialClarity,
                                pair.second.serialLanguage,
                                pair.index,
                                System.currentTimeMillis() / 1000,
                                0,
                                pair.first.maxWatched,
                                pair.first.secondMaxWatched,
                                0,
                                time_stamp,
                                picurl,
                                pair.first.origin });
                // Returning here skips the update branches; the finally block still closes the
                // cursor.
                return;
            }
            // The update branches differ only in which watched counter they write: neither when
            // both are 0, max_watched when only secondMaxWatched is 0, else only
            // secondmax_watched. For example maxWatched 5 with secondMaxWatched 0 writes
            // max_watched=5, while maxWatched 5 with secondMaxWatched 3 writes secondmax_watched=3
            // and leaves max_watched as stored. name_cn and picurl are not updated here, but
            // time_stamp is overwritten.
            if (pair.first.secondMaxWatched == 0 && pair.first.maxWatched == 0) {
                db.execSQL(
                        "UPDATE fun_history SET display_type=?, serial_id = ?, serial_index=?, serial_title=?, serial_clarity=?, serial_language=?, play_time_in_seconds=?, operation_time=?, ucs_status=?, time_stamp=? WHERE media_id = ?"
                                + " AND user_id=? AND is_del=0 AND origin=?",
                        new Object[] { pair.first.displayType,
                                pair.second.serialId,
                                pair.second.serialIndex,
                                pair.second.serialTitle,
                                pair.second.serialClarity,
                                pair.second.serialLanguage,
                                pair.index, System.currentTimeMillis() / 1000, 0,
                                time_stamp, pair.first.mediaId, user_id, pair.first.origin });
            } else if (pair.first.secondMaxWatched == 0) {
                db.execSQL(
                        "UPDATE fun_history SET display_type=?, serial_id = ?, serial_index=?, serial_title=?, serial_clarity=?, serial_language=?, play_time_in_seconds=?, operation_time=?, max_watched=?, ucs_status=?, time_stamp=? WHERE media_id = ?"
                                + " AND user_id=? AND is_del=0 AND origin=?",
                        new Object[] { pair.first.displayType,
                                pair.second.serialId,
                                pair.second.serialIndex,
                                pair.second.serialTitle,
                                pair.second.serialClarity,
                                pair.second.serialLanguage,
                                pair.index, System.currentTimeMillis() / 1000, pair.first.maxWatched, 
                                0, time_stamp, pair.first.mediaId, user_id, pair.first.origin });
            } else {
                db.execSQL(
                        "UPDATE fun_history SET display_type=?, serial_id = ?, serial_index=?, serial_title=?, serial_clarity=?, serial_language=?, play_time_in_seconds=?, operation_time=?, secondmax_watched=?, ucs_status=?, time_stamp=? WHERE media_id = ?"
                                + " AND user_id=? AND is_del=0 AND origin=?",
                        new Object[] { pair.first.displayType,
                                pair.second.serialId,
                                pair.second.serialIndex,
                                pair.second.serialTitle,
                                pair.second.serialClarity,
                                pair.second.serialLanguage,
                                pair.index, System.currentTimeMillis() / 1000, pair.first.secondMaxWatched, 
                                0, time_stamp, pair.first.mediaId, user_id, pair.first.origin });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Updates episode, position and time of the current user's live row for mediaId and origin,
     * without inserting when none exists, and flags it unsynced (ucs_status 0). When lastPos
     * equals maxWatched the stored max_watched advances by one: lastPos 4 with maxWatched 4 stores
     * 5, while lastPos 3 leaves max_watched untouched.
     */
    public static void updateProgress(String mediaId, String serialIndex, int curPos, int lastPos, int maxWatched,
            String origin) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        String user_id = getUserId();
        try {
            if (lastPos == maxWatched) {
                // Both branches store operation_time as two seconds before the current Unix
                // second.
                db.execSQL(
                        "UPDATE fun_history SET serial_index=?, play_time_in_seconds=?, operation_time=?,max_watched=?, ucs_status=? WHERE media_id = ?"
                                + " AND user_id=? AND is_del=0 AND origin=?",
                        new Object[] { serialIndex, curPos, System.currentTimeMillis() / 1000 - 2, maxWatched + 1,
                                0, mediaId, user_id, origin });
            } else {
                db.execSQL(
                        "UPDATE fun_history SET serial_index=?, play_time_in_seconds=?, operation_time=?, ucs_status=? WHERE media_id = ?"
                                + " AND user_id=? AND is_del=0 AND origin=?",
                        new Object[] { serialIndex, curPos, System.currentTimeMillis() / 1000 - 2,
                                0, mediaId, user_id, origin });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every row still flagged ucs_status=0, of any user and whether deleted or not, so
     * deletions from deleteHistory and markAllDeleted are returned alongside new plays. Each item
     * carries columns 1 to 6, column 8, three int columns starting at length-6, and columns 17 and
     * 18, which queryToJsonArray reads as picture url and origin, plus virtual_user set to
     * accountId. On an exception the rows built so far are returned.
     */
    public static JSONArray queryUnsyncedHistory(String accountId) {
        Cursor cursor = null;
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        JSONArray records = new JSONArray();
        try {
            cursor = db.rawQuery("SELECT * FROM fun_history WHERE ucs_status=0", null);
            String[] columns = cursor.getColumnNames();

            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                for (int i = 1; i < 7; i++) {
                    item.put(columns[i], cursor.getString(i));
                }
                item.put(columns[8], cursor.getString(8));
                // The bound length-3 takes three int columns, one more than queryToJsonArray's
                // window.
                for (int i = columns.length - 6; i < columns.length - 3; i++) {
                    item.put(columns[i], cursor.getInt(i));
                }
                item.put(columns[17], cursor.getString(17));
                item.put(columns[18], cursor.getString(18));
                item.put("virtual_user", accountId);
                records.put(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Returns the live rows whose user_id is "", the id getUserId gives when no account id is
     * cached, in the same item shape as queryUnsyncedHistory but without virtual_user.
     */
    public static JSONArray queryActiveHistory() {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor cursor = null;
        JSONArray records = new JSONArray();

        try {
            // The bound argument is "" rather than getUserId(), so this reads the no-account rows
            // even while an account is signed in.
            cursor = db.rawQuery("SELECT * FROM fun_history WHERE user_id=? AND is_del=0", new String[] { "" });
            String[] columns = cursor.getColumnNames();

            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                for (int i = 1; i < 7; i++) {
                    item.put(columns[i], cursor.getString(i));
                }
                item.put(columns[8], cursor.getString(8));
                for (int i = columns.length - 6; i < columns.length - 3; i++) {
                    item.put(columns[i], cursor.getInt(i));
                }
                item.put(columns[17], cursor.getString(17));
                item.put(columns[18], cursor.getString(18));
                records.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Adds JSON records as live rows with user_id "" marked synced (ucs_status 1), taking
     * media_id, name_cn, display_type, serial_index, play_time_in_seconds, operation_time and the
     * two watched counters from each item and filling the other serial fields with "" or "chi".
     * Existing rows are never changed. Each item has its own try, so a malformed item is skipped
     * and the loop goes on.
     */
    public static void importHistory(JSONArray datas) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        for (int i = 0; i < datas.length(); i++) {
            Cursor c = null;
            String picurl = "";
            String origin = "obrilor";
            try {
                JSONObject item = datas.getJSONObject(i);
                // Items without "origin" default to origin "obrilor" with an empty picurl. Items
                // with "origin" must also carry "picurl", or that item is skipped.
                if (item.has("origin")) {
                    origin = item.getString("origin");
                    picurl = item.getString("picurl");
                }

                c = db.rawQuery("SELECT * FROM fun_history WHERE media_id=? and user_id=? and origin=?",
                        new String[] { item.getString("media_id"), "", origin });
                if (c != null && !c.moveToNext()) {
                    db.execSQL(
                            "insert or replace into fun_history(media_id, user_id, name_cn, display_type, serial_id, serial_index, serial_title, serial_clarity, serial_language, play_time_in_seconds, operation_time, ucs_status, max_watched, secondmax_watched, is_del, time_stamp, picurl, origin)"
                                    + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[] { item.getString("media_id"),
                                    "",
                                    item.getString("name_cn"),
                                    item.getString("display_type"),
                                    "",
                                    item.getInt("serial_index"),
                                    "", "", "chi", item.getInt("play_time_in_seconds"),
                                    item.getInt("operation_time"), 1,
                                    item.getInt("max_watched"), item.getInt("secondmax_watched"), 0, "", picurl,
                                    origin });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Soft-deletes every row of the current user and flags each unsynced, so reads stop returning
     * them while queryUnsyncedHistory still lists them until purgeDeletedHistory removes them.
     */
    public static synchronized void markAllDeleted() {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            db.execSQL("UPDATE fun_history SET is_del=1, ucs_status=0 where user_id=?", new Object[] { getUserId() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Physically removes every soft-deleted row of all users, then marks every remaining row
     * synced (ucs_status 1). The two statements have separate try blocks, so the status reset runs
     * even when the delete fails.
     */
    public static synchronized void purgeDeletedHistory() {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            db.execSQL("delete from fun_history where is_del=?", new Object[] { 1 });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // No WHERE clause, so rows of every user are reset.
            db.execSQL("UPDATE fun_history SET ucs_status=?",
                    new Object[] { 1 });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one JSON record into the current user's live history. With no row for the same
     * media_id, user and origin it inserts one marked synced, taking the fields importHistory uses
     * plus picurl and origin, which are required here. With a match it keeps the local row when
     * its operation_time is strictly later, else overwrites episode, position, time and both
     * counters, leaving ucs_status as it was. A missing key throws JSONException, which is caught,
     * so nothing is written.
     */
    public static void upsertFromJson(JSONObject item) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor c = null;
        String user_id = getUserId();
        try {
            c = db.rawQuery("SELECT * FROM fun_history WHERE media_id=? AND user_id=? AND is_del=0 AND origin=?",
                    new String[] { item.getString("media_id"), user_id, item.getString("origin") });

            if (c == null || !c.moveToNext()) {
                db.execSQL(
                        "insert or replace into fun_history(media_id, user_id, name_cn, display_type, serial_id, serial_index, serial_title, serial_clarity, serial_language, play_time_in_seconds, operation_time, ucs_status, max_watched, secondmax_watched, is_del, time_stamp, picurl, origin)"
                                + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[] {
                                item.getString("media_id"),
                                user_id,
                                item.getString("name_cn"),
                                item.getString("display_type"),
                                "",
                                item.getInt("serial_index"),
                                "",
                                "",
                                "chi",
                                item.getInt("play_time_in_seconds"),
                                item.getInt("operation_time"),
                                1,
                                item.getInt("max_watched"),
                                item.getInt("secondmax_watched"),
                                0,
                                "",
                                item.getString("picurl"),
                                item.getString("origin") });
            } else {
                // The code reads column 5 as the stored operation_time: local 1000 against
                // incoming 900 returns without change, while incoming 1000, an equal time,
                // overwrites.
                int operation_time = c.getInt(5);
                if (operation_time > item.getInt("operation_time")) {
                    return;
                }
                db.execSQL(
                        "UPDATE fun_history SET serial_index=?, play_time_in_seconds=?, operation_time=?, max_watched=?, secondmax_watched=? where media_id=? and user_id=? and is_del=0 and origin=?",
                        new Object[] { item.getInt("serial_index"),
                                item.getInt("play_time_in_seconds"),
                                item.getInt("operation_time"),
                                item.getInt("max_watched"),
                                item.getInt("secondmax_watched"),
                                item.getString("media_id"),
                                user_id,
                                item.getString("origin") });
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Copies history kept under user_id "" into the current user's rows. For each live no-account
     * row it looks up the user's live row with the same media id and origin: with none it inserts
     * a copy marked unsynced; with one it overwrites progress fields only when the no-account
     * row's operation_time is strictly later, also marking it unsynced. The no-account rows
     * themselves stay. When getUserId returns "", the lookup finds the same row, its time is not
     * later than itself, and nothing changes.
     */
    public static void mergeDuplicateHistory() {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        Cursor cursor = null;
        Cursor c = null;
        String user_id = getUserId();
        try {
            // The outer cursor reads rows of user "" whatever account is current.
            cursor = db.rawQuery("SELECT * FROM fun_history WHERE user_id=? AND is_del=0", new String[] { "" });

            while (cursor != null && cursor.moveToNext()) {
                // Closes the previous iteration's lookup cursor before opening the next, so at
                // most one lookup cursor is open; the last one is closed in finally.
                if (c != null) {
                    c.close();
                }
                c = db.rawQuery("SELECT * FROM fun_history WHERE media_id=? AND user_id=? AND is_del=0" + " AND origin=?",
                        new String[] { cursor.getString(1), user_id, cursor.getString(18) });
                if (c != null && !c.moveToNext()) {
                    // The column list here is in a different order from the other inserts; values
                    // map by source index, e.g. 5 to operation_time, 6 to play_time_in_seconds, 8
                    // to serial_index, 13 and 14 to max_watched and secondmax_watched.
                    db.execSQL(
                            "insert or replace into fun_history(media_id, user_id, name_cn, display_type, operation_time, play_time_in_seconds, serial_id, serial_index, serial_title, serial_language, serial_clarity, ucs_status, max_watched, "
                                    + "secondmax_watched, is_del, time_stamp, picurl, origin)"
                                    + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[] {
                                    cursor.getString(1),
                                    user_id,
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getInt(5),
                                    cursor.getInt(6),
                                    cursor.getInt(7),
                                    cursor.getInt(8),
                                    cursor.getString(9),
                                    cursor.getString(10),
                                    cursor.getString(11),
                                    0,
                                    cursor.getInt(13), cursor.getInt(14), 0, cursor.getString(16),
                                    cursor.getString(17), cursor.getString(18) });
                } else {
                    // Example: a no-account time of 2000 against the user's 1500 updates the
                    // user's row; 1500 against 2000, or equal times, leave it.
                    int operationtime = cursor.getInt(5);
                    if (operationtime > c.getInt(5)) {

                        db.execSQL(
                                "UPDATE fun_history SET serial_index=?, play_time_in_seconds=?, operation_time=?, max_watched=?, secondmax_watched=?, ucs_status=? where media_id=? and user_id=? and is_del=0 and origin=?",
                                new Object[] { cursor.getInt(8),
                                        cursor.getInt(6),
                                        cursor.getInt(5),
                                        cursor.getInt(13),
                                        cursor.getInt(14),
                                        0,
                                        cursor.getString(1),
                                        user_id,
                                        cursor.getString(18) });
                    }
                }
            }
        } catch (Exception e) {
            // One exception ends the whole loop; rows merged before it stay merged.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Soft-deletes the current user's rows for one media id and origin and flags them unsynced so
     * queryUnsyncedHistory reports the deletion. Only SQLiteException is caught; any other runtime
     * exception reaches the caller.
     */
    public static void deleteHistory(String mediaId, String orgin) {
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            db.execSQL("UPDATE fun_history SET is_del=1, ucs_status=0 where media_id=? and user_id=? "
                    + "and origin=?", new Object[] { mediaId, getUserId(), orgin });
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells whether userId has at least one live row; an empty cursor, a count of 0 or any
     * exception all give false.
     */
    public static boolean hasHistory(String userId) {
        Cursor cursor = null;
        SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance()).getWritableDatabase();
        try {
            cursor = db.rawQuery("select count(*) from fun_history where is_del=0 and user_id=?", new String[] { userId });

            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }

            int counts = cursor.getInt(0);
            if (counts > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询历史播放记录中的观看进度。注意：必须放在子线程中，会引起界面卡顿
     *
     * @return the json string.
     */
    public static String getWatchProgressJson(String mediaId, String origin, int curWatched, int updateNum) {
        JSONArray array = queryToJsonArray("SELECT * FROM fun_history WHERE media_id=?"
                + " AND is_del=0 AND user_id=? AND origin=?", new String[] { mediaId, getUserId(), origin });
        JSONObject watchProgress = new JSONObject();
        // No live row: defaults are returned without an origin key, and updateNum 2 becomes 3
        // while any other value passes through.
        if (array.length() == 0) {
            try {
                watchProgress.put("serial_index", "null");
                watchProgress.put("play_time_in_seconds", 0);
                watchProgress.put("serial_clarity", "null");
                watchProgress.put("serial_language", "chi");
                if (updateNum == 2) {
                    watchProgress.put("update_num", 3);
                } else {
                    watchProgress.put("update_num", updateNum);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return watchProgress.toString();
        }
        // If several live rows match, the first one returned is used, as the query has no ORDER
        // BY.
        JSONObject historyItem = array.optJSONObject(0);
        try {
            // A row lacking either counter throws here before anything is put, so "{}" is
            // returned.
            int maxWatched = historyItem.getInt("max_watched");
            int secondMaxWatched = historyItem.getInt("secondmax_watched");
            // updateNum 2 is resolved by comparing curWatched with the stored counters: cur 5, max
            // 5, second 4 gives 0; cur 5, max 5, second 2 gives 2; cur 3, max 5, second 2 gives 1;
            // cur 3, max 5, second 0 gives 3.
            if (updateNum == 2) {
                if (curWatched == maxWatched && (maxWatched - 1) == secondMaxWatched) {
                    updateNum = 0;
                } else if (curWatched == maxWatched && (maxWatched - 1) != secondMaxWatched) {
                    updateNum = 2;
                } else if (curWatched != maxWatched && (curWatched - 1) == secondMaxWatched) {
                    updateNum = 1;
                } else {
                    updateNum = 3;
                }
            } else {
                // Any other input keeps 1 only when curWatched differs from max_watched (e.g. cur
                // 3, max 5); everything else, including 0 and 3, becomes 0.
                if (updateNum == 1 && curWatched != maxWatched) {
                    updateNum = 1;
                } else {
                    updateNum = 0;
                }
            }
            watchProgress.put("serial_index", historyItem.get("serial_index"));
            watchProgress.put("play_time_in_seconds", historyItem.get("play_time_in_seconds"));
            watchProgress.put("serial_clarity", historyItem.get("serial_clarity"));
            watchProgress.put("serial_language", historyItem.get("serial_language"));
            watchProgress.put("origin", historyItem.get("origin"));
            watchProgress.put("update_num", updateNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return watchProgress.toString();
    }

    /**
     * Maps a missing account id to "", the user_id under which saveRecord stores history without
     * an account and which queryActiveHistory, importHistory and mergeDuplicateHistory address.
     */
    public static String getUserId() {
        String userId = DiskBasedCache.getAccountId();
        return userId == null ? "" : userId;
    }
}

/*
 * Content provider over one SQLite table, apk, addressed either as the whole collection or as a
 * single row by a numeric id after the authority. Delete, query and update join any caller
 * selection with an _id clause when the URI names a row, using SelectionBuilder for clauses and
 * arguments. Insert accepts only the collection URI and fills in status and byte-count defaults
 * before writing. Each operation logs its outcome with a readable form of the selection.
 */
package tv.fun.launcher.download;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

import unnamed.DownloadContract;
import unnamed.DownloadDatabaseHelper;
import unnamed.SelectionBuilder;

@SuppressLint("NewApi") public class DownloadProvider extends ContentProvider {

    private static String logTag = "DownloadProvider";

    private static int MATCH_ALL = 0;
    private static int MATCH_ID = 1;

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // A null path matches the bare authority, and # matches one numeric segment, which the
        // handlers read as path segment 0.
        uriMatcher.addURI(DownloadContract.AUTHORITY, null, MATCH_ALL);
        uriMatcher.addURI(DownloadContract.AUTHORITY, "#", MATCH_ID);
    }


    private Context context;
    private DownloadDatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        SelectionBuilder sb = new SelectionBuilder();
        sb.add(selection, selectionArgs);
        if (match == MATCH_ID) {
            String id = uri.getPathSegments().get(0);
            sb.add("_id = ?", new String[]{id});
        }
        String sel = sb.selection.toString();
        String[] args = sb.getArgs();
        try {
            count = db.delete("apk", sel, args);
        } catch (Exception e) {
            Log.e(logTag, "Failed to delete: " + e.toString());
        }
        
        Log.v(logTag, String.format(
                "Delete, %d row affected, uri:%s, selection:%s",
                count, uri.toString(), describeSelection(sel, args)));
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = -1;
        Uri ret = null;
        final int match = uriMatcher.match(uri);
        // Row URIs are rejected; inserts need the collection URI.
        if (match != MATCH_ALL) {
            Log.e(logTag, "Invalid URI " + uri.toString() + " Type: " + match);
            throw new IllegalArgumentException("Invalid URI " + uri);
        }
        {
            // These defaults (status 190, total_bytes -1, current_bytes 0, lastmod now) overwrite
            // any caller values for the same keys.
            values.put("status", 190);
            values.put("total_bytes", -1);
            values.put("lastmod",
                    System.currentTimeMillis());
            values.put("current_bytes", 0);
            rowId = db.insert("apk", null, values);
        }
        // SQLiteDatabase.insert returns -1 on failure, and the caller then receives null instead
        // of a row URI.
        if (rowId == -1) {
            Log.e(logTag, "failed to insert into " + uri.toString());
        } else {
            ret = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, rowId);
            Log.v(logTag, String.format(
                    "Insert, row ID:%d, uri:%s, values:%s",
                    rowId, uri.toString(), values.toString()));
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        Log.v(logTag, "Create DownloadProvider");
        context = getContext();
        dbHelper = new DownloadDatabaseHelper(this, context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        final int match = uriMatcher.match(uri);
        SelectionBuilder sb = new SelectionBuilder();
        sb.add(selection, selectionArgs);
        // Unmatched URIs throw here, unlike in delete and update.
        if (match == MATCH_ALL) {
        } else if (match == MATCH_ID) {
            String id = uri.getPathSegments().get(0);
            sb.add("_id = ?", new String[]{id});
        } else {
            throw new IllegalArgumentException("Invalid uri:" + uri.toString() +
                " type:" + match);
        }
        String sel = sb.selection.toString();
        String[] args = sb.getArgs();
        // Any error is logged and null is returned, so callers must handle a null cursor.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("apk",
                    projection, sel, args, null, null, sortOrder);
            Log.v(logTag, String.format(
                    "Query, %d results, uri:%s, selection:%s",
                    cursor.getCount(), uri.toString(),
                    describeSelection(sel, args)));
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Unmatched URIs fall through as the collection URI, and exceptions from db.update are not
        // caught here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        SelectionBuilder sb = new SelectionBuilder();
        sb.add(selection, selectionArgs);
        if (match == MATCH_ID) {
            String id = uri.getPathSegments().get(0);
            sb.add("_id = ?", new String[]{id});
        }
        String sel = sb.selection.toString();
        String[] args = sb.getArgs();
        final int ret = db.update("apk",
                values, sel, args);
        Log.v(logTag, String.format(
                "Update, %d rows affected, uri:%s, values:%s, select:%s",
                ret, uri.toString(), values.toString(), describeSelection(sel, args)));
        return ret;
    }

    /**
     * Gives "(empty)" for a null or empty selection and otherwise appends the arguments, e.g. "_id
     * = ?" with ["5"] becomes "_id = ?:[5]".
     */
    private static String describeSelection(String select, String[] args) {
        if (select == null || select.isEmpty()) {
            select = "(empty)";
        } else if (args != null) {
            select = select + ":" + Arrays.toString(args);
        }

        return select;
    }
}

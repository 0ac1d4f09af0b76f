/*
 * ContentProvider over one SQLite file with two tables, apps and apps_history, each reached by its
 * own content URI. Every operation maps the URI to a table name and passes the caller's selection,
 * values and sort order straight to SQLiteDatabase.
 */
package com.milavia.launcher.apps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 本地应用(apps)和应用使用记录(apps_history)两张表
 */
public class LocalAppsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.milavia.launcher.apps";
    public static final Uri URI_APPS = Uri.parse("content://" + AUTHORITY + "/apps");
    public static final Uri URI_APPS_HISTORY = Uri.parse("content://" + AUTHORITY + "/apps_history");

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The index matches the UriMatcher code added below, so table() can return TABLES[match].
     */
    private static final String[] TABLES = {"apps", "apps_history"};

    static {
        sMatcher.addURI(AUTHORITY, TABLES[0], 0);
        sMatcher.addURI(AUTHORITY, TABLES[1], 1);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The schema is created only in onCreate at version 1; onUpgrade does nothing, so a higher
        // version keeps existing tables as they are.
        mHelper = new SQLiteOpenHelper(getContext(), "local_apps.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // package_name is UNIQUE here, so a second insert of the same package fails;
                // apps_history has no such constraint and accepts repeats.
                db.execSQL("CREATE TABLE apps (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE, "
                        + "label TEXT, icon_file TEXT, last_open INTEGER, is_opened INTEGER DEFAULT 0, "
                        + "version_code INTEGER, version_name TEXT, poster_url TEXT, permission INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE apps_history (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, "
                        + "label TEXT, operation_time INTEGER, user_id TEXT, is_del INTEGER DEFAULT 0, "
                        + "is_uploaded INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = sMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for any other path, including an id appended to a table
        // URI, which then throws here.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as the UNIQUE conflict above, and that
        // becomes a null Uri; otherwise the new row id is appended, for example apps/7.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

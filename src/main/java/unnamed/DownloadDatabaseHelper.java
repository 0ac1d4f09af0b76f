/*
 * Opens the downloads database at version 1 and creates the single apk table on first use.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.fun.launcher.download.DownloadProvider;

/**
 * DownloadProvider的数据库：表apk，每行一个下载
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;

    public DownloadDatabaseHelper(DownloadProvider provider, Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids of deleted rows from being reused. numfailed starts at 0, and
        // every other column is null until written.
        db.execSQL("CREATE TABLE apk ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uri TEXT, "
                + "hint TEXT, "
                + "destination INTEGER, "
                + "status INTEGER, "
                + "control INTEGER, "
                + "current_bytes INTEGER, "
                + "total_bytes INTEGER, "
                + "lastmod INTEGER, "
                + "mimetype TEXT, "
                + "numfailed INTEGER DEFAULT 0, "
                + "_data TEXT, "
                + "etag TEXT, "
                + "no_integrity BOOLEAN, "
                + "author TEXT, "
                + "entity TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored download row
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS apk");
        onCreate(db);
    }
}

package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelio.dataManager.SvideoInfo;

/**
 * Runs once on its own thread and writes or refreshes one history row for the item picked by the
 * current index. The item is either the main video or one of its related videos.
 */
public final class PlayHistorySaver extends Thread
{
    private SQLiteDatabase database;
    private int playPosition;
    private SvideoInfo.SvideoData videoData;

    // Accepts the video's metadata, the database, and the saved playback position.
    public PlayHistorySaver(SvideoInfo.SvideoData videoData, SQLiteDatabase database, int playPosition) {
        // Store the video metadata.
        this.videoData = videoData;

        // Save the database instance used for query, update and insert operations.
        this.database = database;

        // Save the playback position to be persisted.
        this.playPosition = playPosition;
    }

    // Saves the current playback position for the selected video, either for the main video or one of its related videos.
    @Override
    public final void run() {
        // Read the index of the currently playing item.
        int currentIndex = this.videoData.getCurrentIndex();
        // Declared outside the try so the finally block can close it even when the query or a
        // write throws.
        Cursor cursor = null;

        try {
            // Check whether the playback history row already exists.
            // The main video uses index 0, while related videos use index - 1 for their metadata.
            if (currentIndex == 0) {
                cursor = this.database.rawQuery("SELECT * FROM fun_vedio_history WHERE vedio_id=?", new String[] { String.valueOf(this.videoData.getVideoid()) });
            } else {
                // Index 3 reads related entry 2. An index past the related array throws, and the
                // catch below only prints it.
                cursor = this.database.rawQuery("SELECT * FROM fun_vedio_history WHERE vedio_id=?", new String[] { String.valueOf(this.videoData.getRelateVideo()[currentIndex - 1].getVideoid()) });
            }

            // A fresh cursor sits before the first row, so moveToNext succeeds only if at least
            // one row matches.
            if (cursor != null && cursor.moveToNext()) {
                // Update the saved playback position and operation time for this video.
                if (currentIndex == 0) {
                    // operation_time is stored in whole seconds: 12345 ms becomes 12.
                    this.database.execSQL(
                        "UPDATE fun_vedio_history SET play_time_in_seconds=?, operation_time = ? WHERE vedio_id = ?",
                        new Object[] { this.playPosition, System.currentTimeMillis() / 1000L, String.valueOf(this.videoData.getVideoid()) }
                    );
                } else {
                    this.database.execSQL(
                        "UPDATE fun_vedio_history SET play_time_in_seconds=?, operation_time = ? WHERE vedio_id = ?",
                        new Object[] { this.playPosition, System.currentTimeMillis() / 1000L, String.valueOf(this.videoData.getRelateVideo()[currentIndex - 1].getVideoid()) }
                    );
                }
            } else {
                // Insert a new playback history row when this video was not stored before.
                if (currentIndex == 0) {
                    // Any uniqueness conflict on this insert replaces the conflicting row instead
                    // of failing.
                    this.database.execSQL(
                        "insert or replace into fun_vedio_history(vedio_id, title, plots, play_time_in_seconds, operation_time)values(?, ?, ?, ?, ?)",
                        new Object[] { String.valueOf(this.videoData.getVideoid()), this.videoData.getTitle(), this.videoData.getPlots(), this.playPosition, System.currentTimeMillis() / 1000L }
                    );
                } else {
                    this.database.execSQL(
                        "insert or replace into fun_vedio_history(vedio_id, title, plots, play_time_in_seconds, operation_time)values(?, ?, ?, ?, ?)",
                        new Object[] { String.valueOf(this.videoData.getRelateVideo()[currentIndex - 1].getVideoid()),
                                this.videoData.getRelateVideo()[currentIndex - 1].getTitle(), this.videoData.getRelateVideo()[currentIndex - 1].getPlots(),
                                this.playPosition, System.currentTimeMillis() / 1000L }
                    );
                }
                // Pruning runs only after an insert, since an update never adds a row.
                DiskBasedCache.pruneVideoHistory();
            }
        } catch (Exception e) {
            // run() never rethrows, so any failure ends the thread with just a printed trace.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}

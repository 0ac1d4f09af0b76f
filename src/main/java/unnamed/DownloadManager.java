package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cocos.funtv.FunApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide download coordinator. Provider rows hold the persisted state, activeTasks holds the
 * in-memory tasks, and a two-thread executor runs them.
 */
public class DownloadManager
{
    private static DownloadManager instance;
    private Context context;
    public ContentResolver contentResolver; // Content resolver used to read and update download metadata in the download provider.
    public Map<Long, DownloadTask> activeTasks; // Map from download ID to its download task.
    private LinkedBlockingQueue<Runnable> taskQueue; // Queue of download tasks waiting to be executed by the executor.
    private ThreadPoolExecutor executor; // Thread pool executor used to run download tasks, with a fixed number of threads and a one-minute keep-alive time for idle threads.
    public static String logTag = "DownloadServiceLocal";

    // Marks the download as running (192); the status argument is not used.
    static void markRunning(DownloadManager manager, DownloadInfo downloadInfo, int status) {
        manager.updateStatus(downloadInfo, 192);
    }

    // Refreshes and enqueues the task again when its status is 194, and reports whether it did.
    static boolean retryOnStatus(DownloadManager manager, DownloadTask task, int status) {
        boolean retried;
        // 194 is the only status retried here. Any other status leaves the task alone and returns
        // false.
        if (status == 194) {
            new StringBuilder("Retry task:").append(task.info.id).append(" status:").append(status);
            // true is returned even if refreshAndStart skips the task because it is running or the
            // query returned null.
            manager.refreshAndStart(task);
            retried = true;
        } else {
            retried = false;
        }
        return retried;
    }

    // Initializes the local downloader, download provider access, pending queue, and persisted task state.
    @SuppressLint("UseSparseArrays")
    private DownloadManager(Context context) {
        // Store the application Context used to create download requests.
        this.context = context;

        // Persisted download records and enqueued tasks both depend on this ContentResolver.
        this.contentResolver = this.context.getContentResolver();
        this.activeTasks = new ConcurrentHashMap();
        this.taskQueue = new LinkedBlockingQueue();
        // Executor manages download threads for active download tasks.
        this.executor = new ThreadPoolExecutor(2, // Core pool size: number of concurrent download threads to execute tasks in parallel
                2, // Max pool size: same as core pool size to keep thread count fixed
                1L, // Keep-alive time for idle threads, in minutes
                TimeUnit.MINUTES, this.taskQueue);

        // Rebuild download tasks from the provider rows that are not finished.
        restoreTasks();
    }

    // Creates the application-scoped downloader instance.
    public static DownloadManager getInstance() {
        // The class lock makes concurrent first calls build one instance. The application context
        // keeps the singleton from holding an activity.
        synchronized (DownloadManager.class) {
            if (instance == null) {
                Context appContext = FunApplication.getInstance().getApplicationContext();
                instance = new DownloadManager(appContext);
            }
            return instance;
        }
    }

    // Restores non-terminal download rows from the provider into memory and repairs their task state.
    private void restoreTasks() {
        // Only status 200 rows are skipped. Every other row becomes a task.
        Cursor cursor = this.contentResolver.query(DownloadContract.CONTENT_URI, null, "status != ?", // Query all downloads whose status is not 200.
                new String[] {
                "200"
                },
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = readDownloadInfo(cursor); // Read download info from cursor to rehydrate task state.

                // Repair download states left in PENDING or RUNNING before recreating the DownloadTask.
                if ((downloadInfo.status == 192) || (downloadInfo.status == 190)) { // RUNNING or PENDING states are reset to 193.
                    new StringBuilder("Found RUNNING or PENDING state at init time, fix it: ").append(downloadInfo.status);
                    updateStatus(downloadInfo, 193);
                } else {
                    // 195 and 194 are reset to 193 as well, so no restored row keeps 190, 192, 194
                    // or 195.
                    if ((downloadInfo.status == 195) || (downloadInfo.status == 194)) {
                        updateStatus(downloadInfo, 193);
                    }
                }
                // Restored tasks are only registered, not queued. They start when refreshAndStart
                // or enqueue is called for them.
                DownloadTask task = new DownloadTask(this, downloadInfo, null); // Create a new DownloadTask with the restored download info.
                // Register restored tasks so later lookups share the same objects.

                this.activeTasks.put(downloadInfo.id, task);
                new StringBuilder("Read old download:").append(downloadInfo.id);
            }
            cursor.close();
        }
    }

    // Refreshes provider-backed download metadata before a task is enqueued again.
    public void refreshAndStart(DownloadTask task) {
        DownloadInfo downloadInfo = task.info;

        // 192 means the task is already running. Queuing it again would hand the same task to the
        // executor a second time.
        if (downloadInfo.status == 192) {
            // A running task is not enqueued again.
        } else {
            Cursor cursor = this.contentResolver.query(DownloadContract.CONTENT_URI, new String[] { "etag", "numfailed" },
                    "_id = ?", new String[] { downloadInfo.id + "" }, null);

            // When provider rows already exist, refresh persisted metadata before the task is queued again.
            if (cursor != null) {
                // A missing row keeps the in-memory etag and failure count, but the task is still
                // queued.
                if (cursor.moveToFirst()) {
                    downloadInfo.etag = getStringColumn(cursor, "etag");
                    downloadInfo.numFailed = getIntColumn(cursor, "numfailed");
                }

                cursor.close();
                enqueue(task); // Enqueue the task to be picked up by the executor.
            }
        }
    }

    // Adds one provider-backed task into the local downloader executor queue.
    void enqueue(DownloadTask task) {
            // Create the DownloadRequest handler for this task, reporting to a listener wrapper.
            DownloadRequest request = new DownloadRequest(this.context, task.info,
                    new DownloadListener(this, task.listener));
            // Each enqueue builds a new request, replacing any earlier one, from the task's
            // current info.
            task.request = request;
        new StringBuilder("Put task in queue: ").append(task.info.id);
        // The queue is unbounded, so tasks beyond the two running ones wait instead of being
        // rejected for capacity.
        this.executor.execute(task); // Add the task to the executor's queue, where it will be picked up by an available thread.
    }

    // Updates the persisted download status.
    private void updateStatus(DownloadInfo downloadInfo, int newStatus) {
        long downloadId = downloadInfo.id;
        // The in-memory status changes even if the provider update below fails.
        downloadInfo.status = newStatus;
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(newStatus));

        int updateRowCount = this.contentResolver.update(DownloadContract.CONTENT_URI, values, "_id = ?",
            new String[] {
                String.valueOf(downloadId)
            });

        // The provider row was not updated, leaving status out of sync with executor state.
        if (updateRowCount != 1) {
            new StringBuilder("Failed to update status: ").append(downloadId);
        }
    }

    // Reloads the current provider row for one download so status and progress reflect persisted state.
    public DownloadInfo getDownloadInfo(long id) {
        DownloadInfo downloadInfo = null;
        // Reads fresh from the provider into a new object not shared with activeTasks. Returns
        // null when the row is missing or the query returns null.
        Cursor cursor = this.contentResolver.query(DownloadContract.CONTENT_URI, null, "_id = ?", new String[] { id + "" }, null);

        // Parse the provider row into DownloadInfo so callers can inspect current status and progress.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadInfo = readDownloadInfo(cursor);
            } else {
                new StringBuilder().append(logTag).append(id);
            }
            cursor.close();
        }

        return downloadInfo;
    }

    // Converts one DownloadContract row into a DownloadInfo object at the current cursor position.
    private DownloadInfo readDownloadInfo(Cursor cursor) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.id = getIntColumn(cursor, "_id");
        downloadInfo.uri = getStringColumn(cursor, "uri");
        downloadInfo.hint = getStringColumn(cursor, "hint");
        downloadInfo.destination = getIntColumn(cursor, "destination");
        downloadInfo.status = getIntColumn(cursor, "status");
        downloadInfo.control = getIntColumn(cursor, "control");
        downloadInfo.currentBytes = getIntColumn(cursor, "current_bytes");
        downloadInfo.totalBytes = getIntColumn(cursor, "total_bytes");
        // The call still throws if the lastmod column is absent.
        cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")); // The last-modified value is read but not kept.
        downloadInfo.mimeType = getStringColumn(cursor, "mimetype");
        downloadInfo.numFailed = getIntColumn(cursor, "numfailed");
        downloadInfo.filename = getStringColumn(cursor, "_data");
        downloadInfo.etag = getStringColumn(cursor, "etag");
        return downloadInfo;
    }

    // Reads an integer column from the current cursor row.
    private static int getIntColumn(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // cursor, so column names must match the provider's.
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    // Reads a string column from the current cursor row.
    private static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }
}

/*
 * Entries come from two paths: the public constructor for a new download from a URL and a
 * directory, and queryByAuthor for rows already stored. startDownload finds or builds the
 * manager's DownloadTask for the entry's id, resets its state under the info lock, and hands it to
 * the manager. Each entry takes the content resolver and the DownloadManager singleton when it is
 * created.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cocos.funtv.FunApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载者眼中的一条下载：apk表里的一行(id)加上它的状态、进度和观察者
 */
public class DownloadEntry {
    public static String logTag = "DownloadEntry";

    public long id;
    public int status;
    public int progress;
    /**
     * True for entries loaded by queryByAuthor; the public constructor leaves it false.
     */
    public boolean enqueued;
    public String author;
    public String packageName;
    public String filename;
    public Uri uri;
    public File directory;
    public DownloadObserver observer;
    public ContentResolver resolver = FunApplication.getInstance().getContentResolver();
    public DownloadManager manager = DownloadManager.getInstance();

    private DownloadEntry() {
    }

    public DownloadEntry(String author, DownloadObserver observer, String url, String dir) {
        this.author = author;
        this.observer = observer;
        this.uri = Uri.parse(url);
        // id stays 0 here, and startDownload relies on id to find the task and the stored record.
        this.directory = new File(dir);
    }

    /**
     * 某个下载者已入库的全部下载，状态为DownloadManager恢复后的状态
     */
    public static List<DownloadEntry> queryByAuthor(String author) {
        List<DownloadEntry> list = new ArrayList<DownloadEntry>();
        // Rows are filtered by the author column and sorted by _id ascending; a null cursor yields
        // an empty list.
        Cursor cursor = DownloadManager.getInstance().contentResolver.query(DownloadContract.CONTENT_URI, null,
                "author = ?", new String[] {author}, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadEntry entry = new DownloadEntry();
                entry.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                entry.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                // Progress is computed by DownloadListener.progressOf from the current and total
                // byte columns.
                entry.progress = DownloadListener.progressOf(cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")));
                entry.enqueued = true;
                entry.author = author;
                // The entity column holds the package name and _data the file name; observer and
                // directory stay null for loaded entries.
                entry.packageName = cursor.getString(cursor.getColumnIndexOrThrow("entity"));
                entry.filename = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                entry.uri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uri")));
                list.add(entry);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 新的、暂停的或等待中的下载重新排队；正在下载的不受影响
     */
    public void startDownload() {
        DownloadTask task = manager.activeTasks.get(id);
        if (task == null) {
            // With no active task, one is built from the stored DownloadInfo; a missing record is
            // logged and the method returns with status unchanged.
            DownloadInfo info = manager.getDownloadInfo(id);
            if (info == null) {
                Log.w(logTag, "No download record: " + id);
                return;
            }
            task = new DownloadTask(manager, info, this);
            manager.activeTasks.put(id, task);
        }
        // Rebinding makes a reused task report to this entry instead of the entry that started it.
        task.listener = this;
        synchronized (task.info) {
            // Status 192 is left as is; any other status gets control 0 and status 190, so a task
            // at 193 becomes 190.
            if (task.info.status != 192) {
                task.info.control = 0;
                task.info.status = 190;
            }
            status = task.info.status;
        }
        // Runs after the lock on info is released.
        manager.refreshAndStart(task);
    }
}

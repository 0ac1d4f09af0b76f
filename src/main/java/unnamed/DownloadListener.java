package unnamed;

import android.content.ContentValues;

import java.io.File;

/**
 * 下载过程的回调：把状态和进度写回apk表，再转告发起下载的记录和它的观察者
 */
public class DownloadListener {
    private DownloadManager manager;
    private DownloadEntry entry;

    public DownloadListener(DownloadManager manager, DownloadEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    static int progressOf(long currentBytes, long totalBytes) {
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }

    void onStart(DownloadInfo info) {
        DownloadManager.markRunning(manager, info, 192);
        notifyEntry(info);
    }

    void onUpdate(DownloadInfo info) {
        String[] id = new String[] {String.valueOf(info.id)};
        if (info.status == 490) {
            // 下载中被取消：删除文件和记录
            if (info.filename != null) {
                new File(info.filename).delete();
            }
            manager.activeTasks.remove(info.id);
            manager.contentResolver.delete(DownloadContract.CONTENT_URI, "_id = ?", id);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", info.status);
        values.put("current_bytes", info.currentBytes);
        values.put("total_bytes", info.totalBytes);
        values.put("_data", info.filename);
        values.put("etag", info.etag);
        values.put("mimetype", info.mimeType);
        values.put("numfailed", info.numFailed);
        values.put("lastmod", System.currentTimeMillis());
        manager.contentResolver.update(DownloadContract.CONTENT_URI, values, "_id = ?", id);
        notifyEntry(info);
        DownloadTask task = manager.activeTasks.get(info.id);
        if (task != null) {
            DownloadManager.retryOnStatus(manager, task, info.status);
        }
    }

    private void notifyEntry(DownloadInfo info) {
        if (entry != null) {
            entry.status = info.status;
            entry.filename = info.filename;
            entry.progress = progressOf(info.currentBytes, info.totalBytes);
            if (entry.observer != null) {
                entry.observer.onChange(entry);
            }
        }
    }
}

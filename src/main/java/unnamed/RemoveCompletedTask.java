/*
 * Works in two passes on a background thread. First, each in-memory download with status 200 goes
 * to afterInstall. Then the provider is queried for rows with status 200, the file named in each
 * non-null _data column is deleted, and finally those rows are deleted.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.File;

import tv.fun.launcher.download.ApkDownload;

/**
 * 删除全部已完成的下载：本次运行的经ApkDownload.afterInstall移除并通知launcher，之前运行留下的直接删除记录和apk
 */
public class RemoveCompletedTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        for (ApkDownload apk : ApkDownload.sMap.values()) {
            if (apk.mDr.status == 200) {
                ApkDownload.afterInstall(apk.mPackageName);
            }
        }
        DownloadManager manager = DownloadManager.getInstance();
        Cursor cursor = manager.contentResolver.query(DownloadContract.CONTENT_URI, new String[] {"_data"},
                "status = ?", new String[] {"200"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
            cursor.close();
        }
        // The rows go last because the query above needs their _data paths, which this delete
        // removes.
        manager.contentResolver.delete(DownloadContract.CONTENT_URI, "status = ?", new String[] {"200"});
        return null;
    }
}

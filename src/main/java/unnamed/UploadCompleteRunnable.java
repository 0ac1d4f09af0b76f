/*
 * Merges duplicate local history, favorite and retrieval records, moves guest special records,
 * starts the sqlite upload, and then shows a success dialog on the app activity.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

import org.cocos2dx.javascript.AppActivity;

final class UploadCompleteRunnable implements Runnable {
    UploadCompleteRunnable() {
    }

    @Override
    public final void run() {
        FunHistoryDao.mergeDuplicateHistory();
        DiskBasedCache.mergeLocalFavorites();
        RetrievalHistoryDb.mergeDuplicates();
        SpecialDao.migrateGuestRecords();
        SqliteInfoUploadTask.uploadSqliteInfo();
        ((AppActivity) FunApplication.getInstance().getAppActivity()).showSuccessDialog();
    }
}

/*
 * Creates a thumbnail file for one media path off the main thread, then tells the game through the
 * event center which index and path now have one. Indexes outside the visible window are skipped,
 * unless the index is FORCE_CREATE_THUMBNAIL_INDEX. The window is held in static volatile fields
 * that setVisibleRange writes from any thread. ensureExecutor lazily builds a shared two-thread
 * pool, and shutdownExecutor stops it. ensureExecutor must run again after a shutdown before the
 * pool can take work, and the class itself never submits to the pool.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.utils.FileUtil;
import com.milavia.launcher.utils.JavascriptCaller;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成视频或图片的缩略图。只为可见范围内的序号生成（FORCE_CREATE_THUMBNAIL_INDEX除外），生成后通知cocos
 */
public final class ThumbnailCreateTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Width and height bounds passed to decodeBitmap for pictures; video thumbnails use the
     * platform's MINI_KIND size instead.
     */
    private static final int THUMBNAIL_SIZE = 340;
    public static ExecutorService executor;
    /**
     * The defaults of 0 and Integer.MAX_VALUE let every non-negative index through until
     * setVisibleRange is called. Volatile makes the worker threads see updates made on the
     * caller's thread.
     */
    private static volatile int sVisibleStart = 0;
    private static volatile int sVisibleEnd = Integer.MAX_VALUE;
    private int index;
    private String path;

    public ThumbnailCreateTask(int index, String path) {
        this.index = index;
        this.path = path;
    }

    /**
     * Synchronized so two racing callers cannot both create a pool; a shut-down pool rejects
     * tasks, so it is replaced rather than reused.
     */
    public static synchronized void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
    }

    /**
     * shutdownNow interrupts running tasks and leaves the field pointing at the stopped pool,
     * which ensureExecutor's isShutdown check then replaces.
     */
    public static synchronized void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public static void setVisibleRange(int start, int end) {
        sVisibleStart = start;
        sVisibleEnd = end;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Both bounds are inclusive: with the range 10..20, index 20 is processed and index 21
        // returns false without touching the disk.
        if (index != JavascriptJavaConstants.FORCE_CREATE_THUMBNAIL_INDEX
                && (index < sVisibleStart || index > sVisibleEnd)) {
            return false;
        }
        File target = new File(FileUtil.getThumbnailPath(path));
        // A thumbnail already on disk counts as success, so the game is still notified but nothing
        // is decoded again.
        if (target.exists()) {
            return true;
        }
        Bitmap bitmap = MediaFileUtils.isVideoFile(path)
                ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                : PictureCreateTask.decodeBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        // The result of saveBitmap alone decides whether onPostExecute notifies the game.
        return PictureCreateTask.saveBitmap(bitmap, target);
    }

    @Override
    protected final void onPostExecute(Boolean created) {
        // Runs on the main thread; a skipped index and a failed save both return false, and
        // neither sends any event.
        if (created) {
            JSONObject json = new JSONObject();
            // If a put fails, the exception is only printed, and the event is still sent with
            // whatever fields were set.
            try {
                json.put("index", index);
                json.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JavascriptCaller.callEventCenter(JavascriptCaller.EventMethod.onThumbnailCreated, json.toString());
        }
    }
}

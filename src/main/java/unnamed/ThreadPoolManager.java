/*
 * Keeps two fixed pools of the same size: PoolExecutor, whose exposed queue lets clearTasks
 * discard waiting work, and firstExecutor, whose queue nothing here touches. Picture downloads go
 * to one pool or the other by the first flag, while detail JSON tasks always go to PoolExecutor.
 * The extra add and clear names are aliases that all reach the same addTask and clearTasks
 * methods.
 */
package unnamed;

import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.ORM_MediaObj;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片下载和详情页预加载的线程池：预加载排在taskQueue里，翻页、切屏时清掉；
 * 要立即用的图片（cocos等着回调、VIP背景图）在另一组线程里下载，不会被清掉
 */
public final class ThreadPoolManager {
    public final PoolExecutor executor;
    private final ExecutorService firstExecutor;

    private ThreadPoolManager(int size) {
        executor = new PoolExecutor(size);
        firstExecutor = Executors.newFixedThreadPool(size);
    }

    public static ThreadPoolManager newInstance(int size) {
        return new ThreadPoolManager(size);
    }

    public void addTask(ORM_MediaObj picObj, boolean first) {
        PicDownloadTask task = new PicDownloadTask(picObj);
        if (first) {
            firstExecutor.execute(task);
        } else {
            executor.execute(task);
        }
    }

    public void addDownloadTask(ORM_MediaObj picObj, boolean first) {
        addTask(picObj, first);
    }

    public void addPicTask(ORM_MediaObj picObj, boolean first) {
        addTask(picObj, first);
    }

    public void addTask(DetailJsonTask task) {
        executor.execute(task);
    }

    public void addDetailTask(DetailJsonTask task) {
        addTask(task);
    }

    /** 清掉还没开始的预加载 */
    public void clearTasks() {
        // Tasks already running keep going, and anything queued in firstExecutor is untouched.
        executor.taskQueue.clear();
    }

    public void pauseTasks() {
        clearTasks();
    }

    public void clearPreloadQueue() {
        clearTasks();
    }

    public static final class PoolExecutor extends ThreadPoolExecutor {
        public final BlockingQueue<Runnable> taskQueue;

        PoolExecutor(int size) {
            // Core and maximum sizes are equal and the queue is unbounded, so at most size threads
            // run and extra tasks wait in the queue.
            super(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            // getQueue returns the live work queue, so clearing it removes waiting tasks from this
            // pool.
            taskQueue = getQueue();
        }
    }

    /** 下载一张图片，交给ImageDownloadHandler校验、保存并回调cocos */
    private static final class PicDownloadTask implements Runnable {
        private final ORM_MediaObj picObj;

        PicDownloadTask(ORM_MediaObj picObj) {
            this.picObj = picObj;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(picObj.savepath).openConnection();
                // Connecting may take up to 3 s and each read up to 10 s; a timeout throws, is
                // printed, and the picture is skipped.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(10000);
                // Non-200 replies are ignored; getContentLength gives -1 when the server sends no
                // length.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ImageDownloadHandler.savePicAndUpdateDB(picObj, conn.getInputStream(), conn.getContentLength());
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

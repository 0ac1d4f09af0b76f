package unnamed;

import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.ORM_MediaObj;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片下载和详情页预加载的线程池：要立即用的图片排在队首，预加载的图片和详情页排在队尾
 */
public final class ThreadPoolManager {
    public final PoolExecutor executor;

    private ThreadPoolManager(int size) {
        executor = new PoolExecutor(size, new LinkedBlockingDeque<Runnable>());
    }

    public static ThreadPoolManager newInstance(int size) {
        return new ThreadPoolManager(size);
    }

    public void addTask(ORM_MediaObj picObj, boolean first) {
        PicDownloadTask task = new PicDownloadTask(picObj, first);
        if (first) {
            executor.taskQueue.offerFirst(task);
        } else {
            executor.taskQueue.offerLast(task);
        }
    }

    public void addDownloadTask(ORM_MediaObj picObj, boolean first) {
        addTask(picObj, first);
    }

    public void addPicTask(ORM_MediaObj picObj, boolean first) {
        addTask(picObj, first);
    }

    public void addTask(DetailJsonTask task) {
        executor.taskQueue.offerLast(task);
    }

    public void addDetailTask(DetailJsonTask task) {
        addTask(task);
    }

    /** 清掉所有还没开始的任务 */
    public void clearTasks() {
        executor.taskQueue.clear();
    }

    /** 切屏：丢掉还没开始的预加载，要立即用的图片留着 */
    public void pauseTasks() {
        clearPreloadQueue();
    }

    public void clearPreloadQueue() {
        Iterator<Runnable> iterator = executor.taskQueue.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            if (!(task instanceof PicDownloadTask) || !((PicDownloadTask) task).first) {
                iterator.remove();
            }
        }
    }

    /** 线程一开始就都在取队列，所以任务直接放进taskQueue */
    public static final class PoolExecutor extends ThreadPoolExecutor {
        public final LinkedBlockingDeque<Runnable> taskQueue;

        PoolExecutor(int size, LinkedBlockingDeque<Runnable> queue) {
            super(size, size, 0L, TimeUnit.MILLISECONDS, queue);
            taskQueue = queue;
            prestartAllCoreThreads();
        }
    }

    /** 下载一张图片，交给ImageDownloadHandler校验、保存并回调cocos */
    private static final class PicDownloadTask implements Runnable {
        private final ORM_MediaObj picObj;
        private final boolean first;

        PicDownloadTask(ORM_MediaObj picObj, boolean first) {
            this.picObj = picObj;
            this.first = first;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(picObj.savepath).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(10000);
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

package unnamed;

/**
 * 一个下载任务：执行器运行时交给当前的DownloadRequest完成传输；listener是发起下载的记录，恢复的任务为null
 */
public class DownloadTask implements Runnable {
    public DownloadInfo info;
    public DownloadEntry listener;
    public DownloadRequest request;

    public DownloadTask(DownloadManager manager, DownloadInfo info, DownloadEntry listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        request.run();
    }
}

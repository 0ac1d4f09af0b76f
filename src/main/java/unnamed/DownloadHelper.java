package unnamed;

/**
 * ApkDownload持有的下载辅助对象；下载的工作由DownloadEntry和DownloadManager完成
 */
public class DownloadHelper {
}

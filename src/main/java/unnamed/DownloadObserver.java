package unnamed;

import tv.fun.launcher.download.ApkDownload;

/**
 * 应用下载的观察者：把下载状态告诉launcher，下载完成后记下apk文件并安装
 */
public class DownloadObserver {

    public void onChange(DownloadEntry entry) {
        switch (entry.status) {
            case 192:
                ApkDownload.notifyJSDownloadChanged(entry.packageName, 3, entry.progress);
                break;
            case 200:
                ApkDownload apk = ApkDownload.sMap.get(entry.id);
                if (apk != null) {
                    apk.mFilename = entry.filename;
                }
                // 再次添加已完成的下载即通知launcher并安装
                ApkDownload.add(entry.packageName, entry.uri.toString());
                break;
            default:
                ApkDownload.notifyJSDownloadChanged(entry.packageName, 4, entry.progress);
                break;
        }
    }
}

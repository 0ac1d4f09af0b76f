package unnamed;

import java.io.File;

/**
 * 扫描单个目录里的图片尺寸，扫完交给MediaScanReporter
 */
public final class FileScanThread extends Thread {
    private CityNode request;
    private MediaScanReporter reporter;

    public FileScanThread(CityNode request, MediaScanReporter reporter) {
        this.request = request;
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        File[] images = new File(request.name).listFiles(new MediaFileFilter());
        if (images != null) {
            for (File image : images) {
                AreaNode info = MediaFileUtils.createImageInfo(image.getAbsolutePath(), image.getName(), 0, 0);
                if (info != null) {
                    request.areaNodes.put(image.getName(), info);
                }
            }
        }
        reporter.onFolderScanned(request);
    }
}

package unnamed;

import com.milavia.launcher.fileexplorer.filestore.FileManagerService;

import java.util.List;

/**
 * 扫描线程的回调：每个有媒体的目录发消息4；一个目录扫完后扫描队列里的下一个，队列空了发消息5
 */
public final class FileManagerListener implements ScanListener {
    private FileManagerService service;

    public FileManagerListener(FileManagerService service) {
        this.service = service;
    }

    @Override
    public final void onFolderScanned(CityNode entry) {
        FileManagerService.sendMessage(service, 4, entry);
    }

    @Override
    public final void onScanFinished(ProvinceNode result) {
        List pendingPaths = FileManagerService.getPendingPaths(service);
        pendingPaths.remove(result.name);
        if (pendingPaths.isEmpty()) {
            FileManagerService.sendMessage(service, 5, null);
        } else {
            FileManagerService.startScan(service, (String) pendingPaths.get(0));
        }
    }
}

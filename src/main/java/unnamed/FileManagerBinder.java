package unnamed;

import android.os.Binder;

import com.milavia.launcher.fileexplorer.filestore.FileManagerService;

/**
 * 同进程绑定时把服务本身交给调用方
 */
public final class FileManagerBinder extends Binder {
    private FileManagerService service;

    public FileManagerBinder(FileManagerService service) {
        this.service = service;
    }

    public final FileStore getService() {
        return service;
    }
}

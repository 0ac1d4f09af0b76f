package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.milavia.launcher.fileexplorer.FileProvider;

/**
 * 绑定FileManagerService后，把服务交给FileProvider并注册扫描消息监听
 */
public final class FileManagerConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        FileProvider.sFileManager = ((FileManagerBinder) binder).getService();
        FileProvider.sFileManager.addListener(FileProvider.sFileEventListener);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        FileProvider.sFileManager = null;
    }
}

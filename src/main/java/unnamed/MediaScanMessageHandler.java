/*
 * Turns storage and scan messages into on-screen notices via FileProvider.showMessage and into
 * events passed on by FileProvider.dispathMediaScanResult, switching on the message code.
 */
package unnamed;

import android.os.Message;

import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.fileexplorer.FileProvider;
import com.milavia.tv.R;

public class MediaScanMessageHandler {

    public MediaScanMessageHandler() {
    }

    public void handleScanMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // For codes 1 and 2 msg.obj must be a non-null String root path; comparing it with
                // INTERAL_STORAGE picks the internal or external notice.
                String rootDir = (String) msg.obj;
                if (rootDir.equals(FileProvider.INTERAL_STORAGE)) {
                    FileProvider.showMessage(R.string.msg_internal_mounted);
                } else {
                    FileProvider.showMessage(R.string.msg_external_mounted);
                }
                FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_MOUNTED, rootDir);
                break;
            case 3:
                FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_SCAN_START, null);
                break;
            case 5:
                FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_SCAN_FINISHED, null);
                break;
            case 4:
                // Code 4 carries the scanned CityNode, which is sent on as JSON.
                FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_SCAN_FOLDER_FINISHED, FileProvider.constructFolderJson((CityNode) msg.obj));
                break;
            case 2:
                // On removal the executor service is shut down before the notice and the event.
                FileProvider.shutdownExecutorService();
                rootDir = (String) msg.obj;
                if (!rootDir.equals(FileProvider.INTERAL_STORAGE)) {
                    FileProvider.showMessage(R.string.msg_external_unmounted);
                } else {
                    FileProvider.showMessage(R.string.msg_internal_unmounted);
                }
                FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_REMOVED, msg.obj);
                break;
        }
    }
}

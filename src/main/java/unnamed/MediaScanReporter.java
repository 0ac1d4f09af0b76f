package unnamed;

import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.fileexplorer.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 把单个目录的扫描结果（目录内容和图片尺寸）发给cocos
 */
public final class MediaScanReporter {

    public final void onFolderScanned(CityNode request) {
        JSONArray files = null;
        try {
            files = new JSONArray(FileProvider.getFilesInFolder(request.name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileProvider.dispathMediaScanResult(JavascriptJavaConstants.MEDIA_DEVICE_SCAN_FOLDER_FINISHED,
                FileProvider.constructDeviceFolderJson(request, files));
    }
}

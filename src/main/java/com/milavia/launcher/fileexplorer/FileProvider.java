/*
 * Static bridge between the cocos script layer and the file and media side. init binds
 * FileManagerService through a shared FileManagerConnection, and destory removes the scan listener
 * and unbinds. Methods that use the FileStore in sFileManager fall back or do nothing while it is
 * null. Folder scan results held in CityNode objects are turned into JSON, and scan events go to
 * the script's onMediaScan as {"eventId", "obj"}. Other methods open videos through
 * HelperActivity, view images, delete or list files, and queue thumbnail and display-picture tasks
 * on executors.
 */
package com.milavia.launcher.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.fileexplorer.filestore.FileManagerService;
import com.milavia.launcher.utils.FileUtil;
import com.milavia.launcher.utils.JavascriptCaller;
import com.telvelio.dataManager.WebDataManager;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkInfo;
import unnamed.AreaNode;
import unnamed.CityNode;
import unnamed.DistrictNode;
import unnamed.FileManagerConnection;
import unnamed.FileScanThread;
import unnamed.FileStore;
import unnamed.MediaFileFilter;
import unnamed.MediaScanMessageHandler;
import unnamed.MediaScanReporter;
import unnamed.ProvinceNode;
import unnamed.PictureCreateTask;
import unnamed.ThumbnailCreateTask;

/**
 * 用于反馈Cocos
 */
public class FileProvider {
    private final static String KEY_WIDTH = "width";
    private final static String KEY_DURATION = "height";
    private final static String KEY_HEIGHT = "height";
    private final static String KEY_IMAGES = "imageInfos";
    private final static String KEY_VIDEOS = "videoInfos"; 
    private final static String KEY_APKS = "apkInfos";
    private final static String KEY_NAME = "name";
    private final static String KEY_VERSION_NAME = "versionName";
    private final static String KEY_VERSION_CODE = "versionCode"; 
    private final static String KEY_LABEL = "label";
    private final static String KEY_PATH = "path";
    private final static String KEY_PACKAGE_NAME = "packageName";
    private final static String KEY_IS_FILE = "isFile";  
    private final static String KEY_DEVICE_FILES = "filesInfos";
    private final static String KEY_DISK_PATH = "path";
    private final static String KEY_DISK_TYPE = "type";
    
    static String TAG = "--FileProvider--";
    /**
     * Resolved once, when the class loads, from the external storage directory.
     */
    public static final String INTERAL_STORAGE;

    public static FileStore sFileManager = null;
    /**
     * One shared connection object, so the bindService in init and the unbindService in destory
     * refer to the same binding.
     */
    private static ServiceConnection sConnection = new FileManagerConnection();
    static {
        INTERAL_STORAGE= Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public static MediaScanMessageHandler sFileEventListener = new MediaScanMessageHandler();
    /**
     * Builds one {"path": volume name, "type": volume code} object per volume, in the map's key
     * order. Returns "[]" while no store is connected.
     */
    public static String getStorageDiskList(){
    	JSONArray names = new JSONArray();
    	if(sFileManager != null){
    		Map<String, ProvinceNode> files = sFileManager.getVolumes();
    		Set<String> keys = files.keySet();   
    		for (String key : keys) {
    			try {
    				ProvinceNode diskItem = files.get(key);
    				JSONObject storageItem = new JSONObject();
    				storageItem.put(FileProvider.KEY_DISK_PATH, diskItem.name);
    				storageItem.put(FileProvider.KEY_DISK_TYPE, diskItem.code);
					names.put(storageItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return names.toString();
    }
    
    /**
     * A disk the store knows is queued for a scan. Otherwise the script gets MEDIA_SD_SHARED with an
     * empty obj.
     */
    public static void scanDiskFile(String diskName){
        // The null check covers both cases where no scan can run: no store is connected yet, or
        // the store does not list this disk.
        if(sFileManager != null&& sFileManager.hasVolume(diskName))
        {
        	 sFileManager.queueScan(diskName);
        }else{
       	 	dispathMediaScanResult(JavascriptJavaConstants.MEDIA_SD_SHARED,null);
        }
    }
    
    public static void stopDiskScan(){
    	if(sFileManager != null){
    		sFileManager.stopScan();
    	}
    }
    
    public static void initExecutorService() {
        ThumbnailCreateTask.ensureExecutor();
    }

    public static void shutdownExecutorService() {
        ThumbnailCreateTask.shutdownExecutor();
    }

    public static String getThumbnailByPath(String videoPath) {
        return FileUtil.getThumbnailPath(videoPath);
    }

    public static void createThumbnailByPath(int index, String videoPath) {
        // initExecutorService is called before every submission, so the executor is set up through
        // ThumbnailCreateTask.ensureExecutor first.
        initExecutorService();
        new ThumbnailCreateTask(index, videoPath).executeOnExecutor(ThumbnailCreateTask.executor);
    }

    public static String getDisplayPictureByPath(String imagePath) {
        return FileUtil.getDisplayPicturePath(imagePath);
    }

    public static void createDisplayPicture(String img, int width,int height) {
        new PictureCreateTask(img, width, height).executeOnExecutor(PictureCreateTask.executor);
    }

    public static void setVisibleIndex(int start, int end) {
        ThumbnailCreateTask.setVisibleRange(start, end);
    }

    /**
     * 播放视频
     *
     * @param filePath
     */
    public static void playVideo(String filePath) {
        if (null == filePath) {
            return;
        }
        FunApplication ctx = FunApplication.getInstance();
        // The intent is built with the application context but started from the cocos activity.
        // HelperActivity then turns the path into a video viewing intent.
        Intent intent = new Intent(ctx, HelperActivity.class);
        intent.putExtra(HelperActivity.EXTRA_FILE_PATH, filePath);
        AppActivity.getCocosActivity().startActivity(intent);
    }

    /**
     * 查看图片
     *
     * @param path
     */
    public static void playImage(String path) {
        if (null == path) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path), "image/*");
        AppActivity.getCocosActivity().startActivity(intent);
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        boolean isDeleted = false;
        if (null == filePath || TextUtils.isEmpty(filePath)) {
            return isDeleted;
        }
        File file = new File(filePath);
        isDeleted = file.delete();
        // Only a successful delete touches the parent folder; a failed delete leaves its
        // modification time as it was.
        if (isDeleted) {
            // 刷新父文件夹的修改时间
            File parentFile = file.getParentFile();
            if (null != parentFile) {
                parentFile.setLastModified(System.currentTimeMillis());
            }
        }
        return isDeleted;
    }

    /**
     * 获取文件夹下所有文件名字
     *
     * @param folder
     * @return <p>JSONArray 数据: </p>[{"name": "xxx","isFile":true},...]
     */
    public static String getFilesInFolder(String folder) {
        JSONArray fileNames = new JSONArray();
        if (null == folder || TextUtils.isEmpty(folder)) {
            // A null or empty folder gives "[]". So do a path that is not a directory and a
            // directory whose listFiles returns null.
            return fileNames.toString();
        }
        File dir = new File(folder);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            JSONObject result;
            if (files != null) {
                for (File innerFile : files) {
                    String name = innerFile.getName();

                    // 过滤以"."开头的隐藏文件夹,所以存储媒体文件的时候不要以"."开头
                    if (innerFile.isDirectory() && name.startsWith(".")) {
                        continue;
                    }

                    result = new JSONObject();
                    try {
                        result.put(KEY_NAME, name);
                        result.put(KEY_IS_FILE, innerFile.isFile());
                        fileNames.put(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileNames.toString();

    }

    /**
     * 在后台线程中扫描文件夹信息
     *
     * @param folder
     */
    public static void getFolderInfo(String folder) {
    	FunApplication instance = FunApplication.getInstance();
        CityNode request = new CityNode(folder);
        MediaScanReporter reporter = new MediaScanReporter();
        // Each call starts its own thread with a fresh CityNode and reporter. Nothing here limits
        // concurrent scans or waits for a result.
        FileScanThread fileScanThread = new FileScanThread(request, reporter);
        fileScanThread.start();
    }

    public static void init() {
        FunApplication ctx = FunApplication.getInstance();
        Intent intent = new Intent(ctx, FileManagerService.class);
        // Binding is asynchronous and BIND_AUTO_CREATE creates the service if needed. sFileManager
        // is therefore not yet usable when init returns.
        ctx.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
    }

    public static void destory() {
        if (sFileManager != null) {
            // The listener is removed before unbinding, and both steps are skipped while no store
            // is held.
            sFileManager.removeListener(sFileEventListener);
            FunApplication.getInstance().unbindService(sConnection);
        }
    }

    /**
     * 获取APK包名
     *
     * @param apkPath
     * @return
     */
    public static String getPackageName(String apkPath) {
        PackageManager packageManager = AppActivity.getCocosActivity().getPackageManager();
        // getPackageArchiveInfo parses the APK file without installing it. A null result, for
        // example from an unreadable or invalid file, gives an empty name.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String packageName = "";
        if (null != packageInfo) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }
    
    /**
     * Returns one of three shapes. A null request, or a path that is not an existing directory,
     * gives path "" and imageInfos "" (a string, not an array). A readable directory gives its
     * path and an image array. If listFiles returns null the object stays {}, and a JSONException
     * also yields {}.
     */
    public static JSONObject constructDeviceFolderJson(CityNode request,JSONArray files){
    	JSONObject result = new JSONObject();
    	if(request == null){
    		try{
    			result.put(KEY_PATH, "");
				result.put(KEY_IMAGES, "");
				result.put(KEY_DEVICE_FILES, files);
				
			}catch(JSONException e){
				e.printStackTrace();
				result = new JSONObject();
			}    
    	}else{
            File file = new File(request.name);
            if(!file.exists() || !file.isDirectory()){
            	try{
	    			result.put(KEY_PATH, "");
					result.put(KEY_IMAGES, "");
					result.put(KEY_DEVICE_FILES, files);
            	}catch(JSONException e){
    				e.printStackTrace();
    				result = new JSONObject();
    			} 
            }else{
	            // Images are listed from disk first. Only those also present in request.areaNodes
	            // make it into the array.
	            File[] images = file.listFiles(new MediaFileFilter());
	            if(images != null){
	            	try{
		    			result.put(KEY_PATH, request.name);
						result.put(KEY_IMAGES, constructDeviceImageJsonArray(images,request.areaNodes));
						result.put(KEY_DEVICE_FILES, files);
	            	}catch(JSONException e){
	    				e.printStackTrace();
	    				result = new JSONObject();
	    			}
	            }
            }
    	}
    	return result;
    }
    private static JSONArray constructDeviceImageJsonArray(File[] images,Map<String, AreaNode> filemap){
    	JSONArray array = new JSONArray();
		for(int i = 0;i<images.length;i++){
			// Matching uses the bare file name, so areaNodes must be keyed by name rather than
			// full path or no image is emitted.
			String key = images[i].getName();
			
			if(filemap.containsKey(key)){
				try{
					AreaNode info = filemap.get(key);
					JSONObject item = new JSONObject();
					item.put(KEY_NAME, info.getName());
					// The width and height entries carry AreaNode's start and end values.
					item.put(KEY_WIDTH, info.start);
					item.put(KEY_HEIGHT, info.end);
					array.put(item);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
    }
    /**
     * 构建到cocos的Json对象
     * @param request
     * @return
     */
    public static JSONObject constructFolderJson(CityNode request) {
        JSONObject result = new JSONObject();
        // A null request, or any JSONException while filling the object, gives an empty {} rather
        // than partial data.
        if (request == null) {
            result = new JSONObject();
        } else {
            try {
                result.put(KEY_PATH, request.name);
                result.put(KEY_IMAGES, constructImageJsonArray(request.areaNodes));
                result.put(KEY_VIDEOS, constructVideoJsonArray(request.districtNodes));
                result.put(KEY_APKS, constructApkJsonArray(request.entries));
            } catch (JSONException e) {
                e.printStackTrace();
                result = new JSONObject();
            }
        }
        return result;
    }

    /**
     * @param filemap 图片信息对象的集合
     * @return  json格式的数组对象
     */
    private static JSONArray constructImageJsonArray(Map<String, AreaNode> filemap) {
        JSONArray array = new JSONArray();
        // Unlike the device variant, every map entry is emitted without checking the file on disk.
        Set<String> keys = filemap.keySet();
        for (String key : keys) {
        	
            try {
            	AreaNode info = filemap.get(key);
                JSONObject item = new JSONObject();
                item.put(KEY_NAME, info.getName());
                item.put(KEY_WIDTH, info.start);
                item.put(KEY_HEIGHT, info.end);
                array.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 
     * @param videoInfos  视频信息对象
     * @return json格式的视频数组对象
     */
    private static JSONArray constructVideoJsonArray(Map<String, DistrictNode> videoInfos) {
        JSONArray array = new JSONArray();
        Collection<DistrictNode> infos = videoInfos.values();
        for (DistrictNode info : infos) {
            try {
                JSONObject item = new JSONObject();
                // Only the name is emitted for each video.
                item.put(KEY_NAME, info.getName());
                
                array.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private static JSONArray constructApkJsonArray(Map<String, ApkInfo> apkInfos) {
        JSONArray array = new JSONArray();
        Collection<ApkInfo> infos = apkInfos.values();
        for (ApkInfo info : infos) {
            try {
                JSONObject item= new JSONObject();
                // versionName is sent but versionCode is not.
                item.put(KEY_NAME, info.getName());
                item.put(KEY_PACKAGE_NAME, info.packageName);
                item.put(KEY_LABEL, info.label);
                item.put(KEY_VERSION_NAME, info.versionName);
                array.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
    
    public static void dispathMediaScanResult(int eventId, Object msg){
        JSONObject json = new JSONObject();

        try {
            json.put("eventId", eventId);
            // msg is stored as given, so a JSONObject nests as an object and a String stays a
            // string. A null msg becomes {}; for example, (MEDIA_SD_SHARED, null) sends
            // {"eventId":104,"obj":{}}.
            json.put("obj", msg == null ? new JSONObject() : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JavascriptCaller.callEventCenter(JavascriptCaller.EventMethod.onMediaScan,json.toString());
    }
    
    //toast提示
    public static void showMessage(int resourceId) {
        Context ctx = FunApplication.getInstance();
        // The message text is resolved from the application's resources before being passed to the
        // cocos toast.
        String message =  ctx.getResources().getString(resourceId);
        WebDataManager.cocosShowToast(message, 0);
    }
}

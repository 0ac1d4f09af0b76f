/*
 * Integer codes shared between Java and the cocos2d-x script layer, grouped by network, Wi-Fi,
 * storage, media scan, app install and download state. syncConstants takes a JSON object written
 * by the script and overwrites every key that names a public field here with that field's Java
 * value. The network state codes are enum ordinals from NetworkInfo.DetailedState. Their numbers
 * therefore follow the platform enum's order rather than fixed literals.
 */
package com.milavia.launcher.constants;

import android.net.NetworkInfo;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cocos2d-x javascript 和 java的常量
 * 
 */
public class JavascriptJavaConstants {
    public static final int    NETWORK_TYPE_WIFI          = 1;
    public static final int    NETWORK_TYPE_ETHERNET      = 9;
    public static final int    NETWORK_TYPE_NO_CONNECTION = -1;
    /**
     * These three values are positions in DetailedState, so the script must receive them through
     * syncConstants rather than hard-coding numbers.
     */
    public static final int    NETWORK_STATE_CONNECTED		=  NetworkInfo.DetailedState.CONNECTED.ordinal();
    public static final int    NETWORK_STATE_DISCONNECTED =  NetworkInfo.DetailedState.DISCONNECTED.ordinal();
    public static final int    NETWORK_STATE_FAILED 	  =  NetworkInfo.DetailedState.FAILED.ordinal();
    public static final int  WIFI_STATE_CHANGE   = 1;
    public static final int  WIFI_AP_CHANGE              = 2;
    public static final int  WIFI_NETWORK_STATE_CHANGE   = 3;
    public static final int  WIFI_RSSI_CHANGED           = 4;
    public static final int  WIFI_NETWORK_ID_CHANGE      = 5;

    public static final int  WIFI_SECURITY_NONE   = 0;
    public static final int  WIFI_SECURITY_WEP    = 1;
    public static final int  WIFI_SECURITY_PSK    = 2;
    public static final int  WIFI_SECURITY_EAP    = 3;
    //存储类型
    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_USB = 1;
    //文件夹扫描
    public static final int MEDIA_SCAN_START                  = 0;
    public static final int MEDIA_SCAN_FOLDER_FINISHED        = 1;
    public static final int MEDIA_SCAN_FINISHED               = 2;
    public static final int MEDIA_MOUNTED                     = 3;
    public static final int MEDIA_REMOVED                     = 4;
    public static final int MEDIA_DEVICE_SCAN_FOLDER_FINISHED = 5;
    /**
     * FileProvider.scanDiskFile reports this code when a requested disk cannot be queued for
     * scanning.
     */
    public static final int MEDIA_SD_SHARED                   = 104;

    //已安装的应用
    public static final int APP_STATE_NOT_INSTALL  = 1;
    public static final int APP_STATE_INSTALLED   = 2;
    public static final int APP_STATE_CAN_UPGRADE = 3;
    public static final int APP_STATE_INSTALLING  = 4;
    public static final int APP_STATE_UNINSTALLING = 5;
    public static final int FORCE_CREATE_THUMBNAIL_INDEX = -1;

    // 安装应用
    public static final int INSTALL_TYPE_NOT_INSTALL_APP      = 1;
    public static final int INSTALL_TYPE_INSTALLED_APP        = 2;
    public static final int INSTALL_TYPE_SYSTEM_APP           = 3;
    public static final int INSTALL_TYPE_UPDATED_SYSTEM_APP   = 4;

    // 应用状态
    public static final int APP_STATE_NOT_INIT = -1;

    //App 状态
    public static final int APP_EVENT_INSTALL_SUCCESS   = 1;
    public static final int APP_EVENT_UNINSTALL_SUCCESS = 2;
    public static final int APP_EVENT_START_INSTALL     = 3;
    public static final int APP_EVENT_START_UNINSTALL   = 4;
    public static final int APP_EVENT_INSTALL_FAILED    = 5;
    public static final int APP_EVENT_UNINSTALL_FAILED  = 6;
    public static final int APP_EVENT_RECOVERY 		  = 7;

    // download state
	public static final int DOWNLOAD_STATE_NOT_EXISTS = 1;
	public static final int DOWNLOAD_STATE_PENDING    = 2;
	public static final int DOWNLOAD_STATE_DOWNLOADING= 3;
	public static final int DOWNLOAD_STATE_PAUSE      = 4;
	public static final int DOWNLOAD_STATE_COMPLETED  = 5;

	/**
	 * Being private, TAG is not returned by getFields, so syncConstants never sends it to the
	 * script.
	 */
	private static final String TAG = JavascriptJavaConstants.class.getSimpleName();

	/**
	 * Only keys already present in the input are touched, and keys that match no field are kept as
	 * they are. For example, {"STORAGE_USB":0,"foo":true} comes back as
	 * {"STORAGE_USB":1,"foo":true}.
	 */
	public static String syncConstants(String jsFunction){
		JSONObject json = null;
		try {
			json = new JSONObject(jsFunction);
		} catch (JSONException e) {
			e.printStackTrace();
			// Input that is not a JSON object is returned unchanged, so the caller cannot tell
			// whether a sync happened.
			return jsFunction;
		}
		// getFields lists public fields only, including inherited ones.
		Field[] fileds = JavascriptJavaConstants.class.getFields();
		for (Field f : fileds) {
			try {
				String fieldName = f.getName();
				if(json.has(fieldName)){
					// get(null) reads the static value. A field that could not be read this way
					// would throw, be caught below, and keep the script's original value for that
					// key.
					json.put(fieldName, f.get(null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}

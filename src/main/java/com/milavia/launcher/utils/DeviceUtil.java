package com.milavia.launcher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.LongSparseArray;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.PackageUtil;

@SuppressLint("NewApi")
public final class DeviceUtil {

	private static final String TAG = DeviceUtil.class.getSimpleName();
	private static final String HAIR_MODEL = "haier";
	private static final String XIAOMI1_MODEL = "mibox";
	private static final String XIAOMI2_MODEL = "duokan";
	private static final String HIMEDIA_MODEL = "himedia";
	private static final String KAIBOER_MODEL = "kbe";
	private static final String AMAZON_MODEL = "aftb";
	private static final String QIV_MODEL = "x701b";
	private static final String INPHIC_MODEL = "inphic";
	private static final String MELE_M8_MODEL = "m8_sdk";

	/**
	 * Method to check if device is connected to network.
	 * 
	 * @param context
	 *            Context used to get network state.
	 * @return If a usable network connection exists or not.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// A null context gives false. A network only counts when it reports connected.
		if (context != null) {
			NetworkInfo ni = getActiveNetworkInfo(context);
			result = ni != null && ni.isConnected();
		}
		return result;
	}

	/**
	 * Method to check if device is Haier box.
	 * 
	 * @return If this device is Haier box.
	 */
	public static boolean isHairBox() {
		return Build.MODEL.toLowerCase().contains(HAIR_MODEL);
	}

	/**
	 * Method to check if device is xiaomi box.
	 * 
	 * @return If this device is xiaomi box.
	 */
	public static boolean isXiaomiBox() {
		// Either token is enough for a match.
		return Build.MODEL.toLowerCase().contains(XIAOMI1_MODEL)
				|| Build.MODEL.toLowerCase().contains(XIAOMI2_MODEL);
	}
	
	/**
	 * Method to check if device is himedia box.
	 * 
	 * @return If this device is himedia box.
	 */
	public static boolean isHimediaBox() {
		return Build.MODEL.toLowerCase().contains(HIMEDIA_MODEL);
	}
	
	/**
	 * Method to check if device is Kaiboer box.
	 * 
	 * @return If this device is Kaiboer box.
	 */
	public static boolean isKaiboerBox() {
		return Build.MODEL.toLowerCase().contains(KAIBOER_MODEL);
	}
	
	/**
	 * Method to check if device is Amazon box.
	 * 
	 * @return If this device is Amazon box.
	 */
	public static boolean isAmazonBox() {
		return Build.MODEL.toLowerCase().contains(AMAZON_MODEL);
	}
	
	/**
	 * Method to check if device is qi_v box.
	 * 
	 * @return If this device is qi_v box.
	 */
	public static boolean isQivBox() {
		return Build.MODEL.toLowerCase().contains(QIV_MODEL);
	}
	
	/**
	 * Method to check if device is inphic box.
	 * 
	 * @return If this device is inphic box.
	 */
	public static boolean isInphicBox() {
		return Build.MODEL.toLowerCase().contains(INPHIC_MODEL);
	}
	
	/**
	 * Method to check if device is MeleM8 box.
	 * 
	 * @return If this device is MeleM8 box.
	 */
	public static boolean isMeleM8Box() {
		return Build.MODEL.toLowerCase().contains(MELE_M8_MODEL);
	}
	
	/**
	 * Method to check if device could setting desktop apk.
	 * 
	 * @return If this device could setting desktop apk.
	 */
	public static boolean supportSettingDesktop() {
		// Either condition alone is enough to return true.
		return PackageUtil.isDefaultLauncher() || isMeleM8Box();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any exception here is swallowed and treated as no active network, so isNetworkAvailable
		// returns false.
		try {
			info = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		return info;
	}

	// Clears the framework's preloaded drawable cache via reflection; main thread only.
	public static void clearPreloadedDrawables() { 
        if (Looper.myLooper() != Looper.getMainLooper()) {  
            return;  
        }  
        Object object = null;  
        try {  
            // This reads a non-public framework field. A missing field or an access failure ends
            // in the empty catch below, and nothing is cleared.
            Field field = Resources.class.getDeclaredField("sPreloadedDrawables");  
            if (field != null) {  
                field.setAccessible(true);  
                // The field is static, so the argument passed to get is ignored.
                object = field.get(Resources.class);
                if (object == null) {
                	return;
                }
                // The field can hold either a single LongSparseArray or an array of them, and both
                // forms are cleared.
                if (object instanceof LongSparseArray) {
                	LongSparseArray<?> array = (LongSparseArray<?>) object;  
                    if (array != null) {  
                    	array.clear();  
                    } 
                } else if(object instanceof LongSparseArray[]) {
                	LongSparseArray<?>[] longArray = (LongSparseArray<?>[]) object;
                	if (longArray != null && longArray.length > 0) {
                		for(LongSparseArray<?> array : longArray) {
                			array.clear();
                		}
                	}
                }
            }  
        } catch (final Exception e) {  
        }
        
    }
}

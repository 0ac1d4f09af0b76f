/*
 * Connects a script layer running on the Cocos2d-x GL thread to a local weather area database and
 * to a preferences file. Every public entry point except callBackJavaScript reaches init, either
 * directly or through getSharedPreferences. init runs once per process: it copies a raw resource
 * into the app's database directory if the file is absent, opens it on the WeatherManager
 * singleton and installs the shared callback. The chosen area id, a "loaded" flag, and the last
 * weather payload with its save time are kept in one multi-process preferences file. Results go
 * back to the script as a callback expression plus a data object, posted to the GL thread.
 */
package com.milavia.launcher.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.utils.LogUtils;
import com.milavia.tv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

import unnamed.JsEvalRunnable;
import unnamed.WeatherCallback;
import unnamed.WeatherManager;
import unnamed.WeatherUtils;

public class WeatherManagerJS {
	/**
	 * Read and written only inside init, which holds the class lock because it is static
	 * synchronized.
	 */
	private static boolean IS_IINIT = false;

	protected static final String TAG = "WeatherManagerJS";
	
	private static final String WEATHER_AREA_FILE = "WEATHER_CITY_FILE";
	private static final String WEATHER_AREA_ID = "AREA_ID";
	private static final String WEATHER_AREA_LOAD = "WEATER_CITY_LOAD";
	private static final String LATEST_LOAD_DATA = "LATEST_LOAD_DATA";
	private static final String LATEST_LOAD_TIME = "LATEST_LOAD_TIME";
	private static final String WEATHER_AREA_UNSET = "unset";
	
	/**
	 * One callback instance is shared by every call; init installs it on the manager singleton.
	 */
	private static final WeatherCallback sOnWeatherListener = new WeatherCallback() ;
	/**
	 * The same token appears as the argument in weatherCallbackHandle.
	 */
	public static final String JS_REPLACE_TAG = "jsonData" ;
	/**
	 * Used as the callback expression when loadWeatherLatest replays a cached payload.
	 */
	private static final String weatherCallbackHandle = "launcher.eventCenter.onWeatherUpdated(jsonData)";
	
	/**
	 * Runs once per process: IS_IINIT is set at the end even if the copy or the open failed, so a
	 * failure is only logged and not retried in this process.
	 */
	public static synchronized void init() {
		if (!IS_IINIT) {
			WeatherManager manager = WeatherManager.getInstance(FunApplication.getInstance());
			// Copy the bundled area database on first run.
			File databasePath = manager.context.getDatabasePath("weather_areas.db");
			if (!databasePath.exists()) {
				byte[] buffer = new byte[1024];
				try {
					InputStream input = manager.context.getResources().openRawResource(R.raw.weather_areas);
					// mkdir creates only the last directory, not missing ancestors. The file is
					// pre-created only in that case; otherwise FileOutputStream creates it.
					if (!databasePath.getParentFile().exists()) {
						databasePath.getParentFile().mkdir();
						databasePath.createNewFile();
					}
					FileOutputStream output = new FileOutputStream(databasePath);
					int read;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
					input.close();
					output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					databasePath.delete();
				} catch (IOException e) {
					e.printStackTrace();
					databasePath.delete();
				}
			}
			try {
				// A failed copy was deleted, so it is not opened as an empty database and the next
				// process copies it again.
				if (databasePath.exists()) {
					manager.database = manager.context.openOrCreateDatabase("weather_areas.db",
							Context.MODE_WORLD_READABLE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			WeatherManager.getInstance(FunApplication.getInstance()).callback = sOnWeatherListener;
			IS_IINIT = true;
		}
	}
	
	public static final synchronized void loadCurrentCity(String callback) {
		init();
		callBackJavaScript(callback, getCurrentCity());
	}
	
	public static final synchronized JSONObject getCurrentCity() {
		init();
		JSONObject object = null;
		// Until setCurrentCity has stored an area, returns a placeholder with all three fields set
		// to "unset" and skips the database.
		if (!getSharedPreferences().getBoolean(WEATHER_AREA_LOAD, false)) {
			object = new JSONObject();
			object.put("area_id", WEATHER_AREA_UNSET);
			object.put("name_cn", WEATHER_AREA_UNSET);
			object.put("prov_cn", WEATHER_AREA_UNSET);
		} else {
			// If the flag is set but no id was stored, the default id string shown here is used.
			String areaId = getSharedPreferences().getString(WEATHER_AREA_ID, "101010100");
			WeatherManager manager = WeatherManager.getInstance(FunApplication.getInstance());
			object = manager.getCityInfo(areaId);
		}
		return object;
	}
	
	public static final synchronized void loadCitys(String key, String callback) {
		init();
		WeatherManager manager = WeatherManager.getInstance(FunApplication.getInstance());
		callBackJavaScript(callback, manager.getCityNames(key));
	}
	
	private final static synchronized SharedPreferences getSharedPreferences() {
		init();
		SharedPreferences mSharedPreferences = FunApplication
				.getInstance().getSharedPreferences(WEATHER_AREA_FILE,
						Context.MODE_MULTI_PROCESS);
		return mSharedPreferences;
	}
	
	public static final synchronized void setCurrentCity(String cityName) {
		init();
		// An empty name leaves the stored area untouched.
		if (WeatherUtils.isEmpty(cityName)) {
			return;
		}
		SharedPreferences mSharedPreferences = getSharedPreferences();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		String areaId = WeatherManager.getInstance(FunApplication.getInstance()).getAreaIdByName(cityName);
		// Zeroing the save time makes the next loadWeather fetch fresh data instead of replaying
		// the previous city's payload.
		editor.putLong(LATEST_LOAD_TIME, 0);
		editor.putString(WEATHER_AREA_ID, areaId);
		editor.putBoolean(WEATHER_AREA_LOAD, true);
		// commit writes synchronously, so a following loadWeather sees the new area.
		editor.commit();
	}
	
	public static final synchronized void loadWeather(String weatherCode) {
		init();
		// The cache is replayed only while it is under one hour old. Saved at 10:00 and called at
		// 10:30: 1,800,000 < 3,600,000, so it replays. At exactly 11:00 the difference equals
		// 3,600,000, so it refreshes.
		long latestLoadTime = getSharedPreferences().getLong(LATEST_LOAD_TIME, 0);
		if (latestLoadTime > 0
				&& System.currentTimeMillis() - latestLoadTime < 3600000L) {
			loadWeatherLatest();
		} else {
			loadWeatherNow();
		}
	}

	private final static synchronized void loadWeatherNow() {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		boolean isLoad = mSharedPreferences.getBoolean(WEATHER_AREA_LOAD, false);
		// With no area chosen, the refresh runs with whatever cityCode the manager already holds.
		if (!isLoad) {
			WeatherManager.getInstance(FunApplication.getInstance()).scheduleRefresh();
		} else {
			try {
				JSONObject jsonObject = getCurrentCity();
				// If the city lookup yields no object, the exception is caught and logged, and no
				// refresh is scheduled.
				String areaId = jsonObject.getString("area_id");
				if (!WeatherUtils.isEmpty(areaId)) {
					WeatherManager.getInstance(FunApplication.getInstance()).cityCode = areaId;
				}
				WeatherManager.getInstance(FunApplication.getInstance()).scheduleRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private final static synchronized void loadWeatherLatest() {
		String content = getSharedPreferences().getString(LATEST_LOAD_DATA, null);
		// With nothing cached, nothing is sent to the script and no fetch is started.
		if (!WeatherUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = JSON.parseObject(content);
				if (jsonObject != null) {
					LogUtils.d(TAG, "loadWeatherLatest:" + jsonObject);
					callBackJavaScript(weatherCallbackHandle,
							jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restarts the one-hour window at the current time. A null json throws on toJSONString.
	 */
	public static final synchronized void setWeatherLatest(JSONObject json) {
		SharedPreferences mSharedPreferences = getSharedPreferences();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(LATEST_LOAD_TIME, System.currentTimeMillis());
		editor.putString(LATEST_LOAD_DATA, json.toJSONString());
		editor.commit();
	}
	
	/**
	 * str is the script expression and jsonObject its data. The call returns before the GL thread
	 * runs it.
	 */
	public static void callBackJavaScript(String str,Object jsonObject){
		// Hand the callback over to the Cocos2d-x GL thread.
		Cocos2dxHelper.runOnGLThread(new JsEvalRunnable(str,jsonObject));
	}
	
}

/*
 * Wraps the app's private preferences file named funtv behind a lazily created singleton, with
 * save and read pairs for strings, longs and booleans. Each save opens an editor, writes one key
 * and calls commit, which writes to disk synchronously on the calling thread; each read supplies
 * its own default for a missing key.
 */
package com.telvelio.dataManager;

import android.content.SharedPreferences;

import com.cocos.funtv.FunApplication;

public class FuntvSharedPreferences {
	private static FuntvSharedPreferences instance = null;
	/**
	 * Mode 0 is Context.MODE_PRIVATE; the preferences object is fetched once, when the singleton
	 * is built, so FunApplication must already exist by the first getInstance call.
	 */
	private SharedPreferences mSharedPreferences = FunApplication.getInstance().getSharedPreferences("funtv", 0);
	
	private FuntvSharedPreferences() {
	}
	
	/**
	 * The outer null check skips locking once the instance exists; the inner check keeps two
	 * racing first callers from both constructing it.
	 */
	public static FuntvSharedPreferences getInstance() {
		if(instance == null){
			synchronized (FuntvSharedPreferences.class) {
				if(instance == null){
					instance = new FuntvSharedPreferences();
				}
			}
		}
		return instance;
	}
	
	public void savetoSharePreference(String key, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	//未保存时返回"empty"
	public String getFromSharePreference(String key) {
		// A stored value equal to empty reads the same as a missing key.
		return mSharedPreferences.getString(key, "empty");
	}
	
	public void saveTimetoSharePreference(String key, long time) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(key, time);
		editor.commit();
	}
	
	/**
	 * Returns 0 for a missing key, the same as a stored 0.
	 */
	public long getTimeFromSharePreference(String key) {
		return mSharedPreferences.getLong(key, 0L);
	}
	
	public void saveStatetoSharePreference(String key, boolean state) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, state);
		editor.commit();
	}
	
	//未保存时默认为true
	public boolean getStateFromSharePreference(String key) {
		// A key never saved and one saved as true therefore read the same.
		return mSharedPreferences.getBoolean(key, true);
	}
}

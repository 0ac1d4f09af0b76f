/*
 * Schedules wake-up alarms that start IncreasePriorityService with one of four actions: repeating
 * SQLite upload, repeating remote download, repeating media-cache clearing, and a one-shot clear
 * of bought-media JSON. One AlarmManager is fetched lazily and shared, and each kind keeps its
 * latest PendingIntent in a static field so starting it again cancels the old one and cancelAlarm
 * can stop all four. All PendingIntents use request code 0 and the same service; their distinct
 * actions are what keep them from matching each other.
 */
package com.telvelio.dataManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.IncreasePriorityService;

public class DownloadAlarmManager {
	/**
	 * Intervals in milliseconds: 1,800,000 for upload, 300,000 for download and 600,000 for cache
	 * clearing.
	 */
	private static final int UPLOAD_DELAY_TIME = 30 * 60 * 1000;
	private static final int DOWNLOAD_DELAY_TIME = 5 * 60 * 1000;
	private static final int CLEAR_CACHE_DELAY_TIME = 10 * 60 * 1000;
	
	private static AlarmManager am = null;
	private static PendingIntent uploadSender = null;
	private static PendingIntent downloadSender = null;
	private static PendingIntent clearCacheSender = null;
	private static PendingIntent pendSender = null;
	
	public static void startUploadLoopAlarm(){
		Intent uploadIntent = new Intent(FunApplication.getInstance(), IncreasePriorityService.class);
		uploadIntent.setAction("UPLOAD_SQLITE");
		
		if(am == null){
			am = (AlarmManager) FunApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		}

		if(uploadSender != null){
			am.cancel(uploadSender);
		}
		uploadSender = PendingIntent.getService(FunApplication.getInstance(),
                0, uploadIntent, 0);
		
		// RTC_WAKEUP wakes the device; the first upload fires 3 minutes (180,000 ms) after the
		// call, then every 30 minutes.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3*60*1000,
				UPLOAD_DELAY_TIME, uploadSender);
	}
	
	public static void startDownloadLoopAlarm(){
		Intent downloadIntent = new Intent(FunApplication.getInstance(), IncreasePriorityService.class);
		downloadIntent.setAction("DOWNLOAD_REMOTE");
		
		if(am == null){
			am = (AlarmManager) FunApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		}
		
		if(downloadSender != null){
			am.cancel(downloadSender);
		}
		downloadSender = PendingIntent.getService(FunApplication.getInstance(),
                0, downloadIntent, 0);
		
		// The first download is due immediately, then every 5 minutes.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				DOWNLOAD_DELAY_TIME, downloadSender);
	}
	public static void startClearMediaCacheLoopAlarm(){
		Intent clearIntent = new Intent(FunApplication.getInstance(), IncreasePriorityService.class);
		clearIntent.setAction("CLEAR_MEDIA_CACHE");
		
		if(am == null){
			am = (AlarmManager) FunApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		}
		
		if(clearCacheSender != null){
			am.cancel(clearCacheSender);
		}
		clearCacheSender = PendingIntent.getService(FunApplication.getInstance(),
                0, clearIntent, 0);
		
		// The first run comes one full interval later, at 10 minutes, then every 10 minutes.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() 
				+ CLEAR_CACHE_DELAY_TIME, CLEAR_CACHE_DELAY_TIME, clearCacheSender);
	}

	public static void startOnceAlarm(){
		Intent intent = new Intent(FunApplication.getInstance(), IncreasePriorityService.class);
		intent.setAction("CLEAR_BUY_MEDIA_JSON");
		
		if(am == null){
			am = (AlarmManager) FunApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		}
		
		if(pendSender != null){
			am.cancel(pendSender);
		}
		pendSender = PendingIntent.getService(FunApplication.getInstance(),
                0, intent, 0);
		
		// set fires once, 15 minutes (900,000 ms) from now; calling startOnceAlarm again before
		// then replaces the pending alarm and pushes the run back.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() 
				+ 15*60*1000, pendSender);
	}
	
	/**
	 * Only alarms started in this process are cancelled, since each sender field stays null until
	 * its start method runs.
	 */
	public static void cancelAlarm(){
		if(am != null && uploadSender != null){
			am.cancel(uploadSender);
		}
		
		if(am != null && downloadSender != null){
			am.cancel(downloadSender);
		}
		
		if(clearCacheSender != null){
			am.cancel(clearCacheSender);
		}
		if(am != null && pendSender != null){
			am.cancel(pendSender);
		}
	}
}

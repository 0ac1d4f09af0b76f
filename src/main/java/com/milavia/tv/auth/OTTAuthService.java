package com.milavia.tv.auth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obrilor.video.mobile.p2p.LogUtil;

import unnamed.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;
import unnamed.OttAuthErrorCallback;
import unnamed.OttAuthHandler;
import unnamed.OttAuthJsonCallback;
import com.android.volley.RequestQueue;

/**
 * Checks the device's auth state on every start. The static methods give other classes access to
 * this service's private state.
 */
public class OTTAuthService extends Service {

	private Handler handler = new OttAuthHandler(this);

	private RequestQueue requestQueue;

	private int checkCount = 0;

	public static Handler getHandler(OTTAuthService context) {
		return context.handler;
	}

	public static void finishAuthCheck(OTTAuthService context,
			int checkCount) {
		//setAuthData to local storage.
		LogUtil.i("OTTAUTH", "Set auth data to local storage.");
		// Order matters: the state is saved, then the old alarm is cancelled before the new one is
		// scheduled, so only one alarm stays pending. Message 3 is sent last.
		DiskBasedCache.saveAuthState(context, checkCount);

		//cancelAuthAlarm
		LogUtil.i("OTTAUTH", "Cancel start service old alarm.");
		DiskBasedCache.cancelAuthAlarm(context);

		//scheduleAuthAlarm
		LogUtil.i("OTTAUTH", "Start new auth service in next 5 min.");
		DiskBasedCache.scheduleAuthAlarm(context);

		LogUtil.i("OTTAUTH", "---------------- Check auth finished ----------------");

		getHandler(context).sendEmptyMessage(3);
	}

	public static int getCheckCount(OTTAuthService context) {
		return context.checkCount;
	}

	public static void startAuthCheck(OTTAuthService context) {
		context.checkAuth();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start resets the count; the queue is built once per service. checkAuth then raises
		// the count, so the first request runs with a count of 1.
		checkCount = 0;

		if (requestQueue == null) {
			requestQueue = DiskBasedCache.newRequestQueue(this);
		}
		checkAuth();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// Cancel all the request(s) tagged with this service.
		if (requestQueue != null) {
			// This tag must match the one set in checkAuth, or the pending requests are not
			// cancelled.
			requestQueue.cancelAll((Object) "OTTAUTH");
			requestQueue.stop();
			requestQueue = null;
		}

		super.onDestroy();
	}

	/**
	 * Requests the auth state from the server for this device's mac address.
	 */
	private void checkAuth() {
		// Every call, including repeats through startAuthCheck, raises checkCount. requestQueue
		// exists only between onStartCommand and onDestroy, so calls outside that window have no
		// queue.
		checkCount++;

		LogUtil.i("OTTAUTH", "---------------- Begin check auth ----------------");

		String mac = DiskBasedCache.getMacAddress();
		LogUtil.i("OTTAUTH", "mac address is " + mac);


		String url = "http://ott-api.example/ottauth-service/common/v1/api/authenticate?devId=" + mac;

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
				new OttAuthJsonCallback(this), new OttAuthErrorCallback(this));

		jsObjRequest.setTag((Object) "OTTAUTH");

		requestQueue.add(jsObjRequest);
	}

}

/*
 * Handles each received broadcast by passing the receiver, intent and context to an
 * AppLaunchRunnable started on a new thread.
 */
package com.milavia.tv.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLaunchRunnable;

public class AppStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The work runs on its own thread so that onReceive itself returns at once.
		Thread appLaunch = new Thread(new AppLaunchRunnable(this, intent, context));
		appLaunch.start();
	}
}

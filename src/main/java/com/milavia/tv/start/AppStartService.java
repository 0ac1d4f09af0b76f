/*
 * Relays the mediaInfo bundle from each queued intent to the activity named by an explicit package
 * and class. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 */
package com.milavia.tv.start;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class AppStartService extends IntentService {

    public AppStartService() {
        super("AppStartService");
    }

    public AppStartService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null when the intent carries no such extra; the null is forwarded unchanged.
        Bundle mediaInfo = intent.getBundleExtra("mediaInfo");
        Intent startIntent = new Intent();
        ComponentName cn = new ComponentName("com.milavia.tv", "org.cocos2dx.javascript.AppActivity");
        startIntent.setComponent(cn);
        startIntent.putExtra("mediaInfo", mediaInfo);
        // The caller is a Service, not an Activity, so the new activity needs its own task.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }
}

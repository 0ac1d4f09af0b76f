/*
 * Closes the app's current activity when started with one specific finish action, and refuses
 * binding. The finish is posted to the application's handler instead of running inside
 * onStartCommand; other actions and null intents are ignored.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cocos.funtv.FunApplication;

public class AppService extends Service {
    private static final String TAG = "AppService";
    private  static final String FINISH_APP = "com.milavia.tv.finishApp";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(FINISH_APP.equals(action)) {
                FunApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = FunApplication.getInstance().getAppActivity();
                        if(activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
        // If the process is killed, the service is not restarted to redeliver this request.
        return START_NOT_STICKY;
    }
}

/*
 * An Android Service whose onBind returns null, so it cannot be bound; it overrides nothing else.
 */
package com.milavia.launcher.fileexplorer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FileObserverService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

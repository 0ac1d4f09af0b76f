package com.milavia.launcher.appstore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;

class AppInstallUninstallManager$InstallHandler extends Handler {
    public AppInstallUninstallManager$InstallHandler(Looper l) {
        super(l);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each queued entry goes out as a new task, which removes or re-queues it. The list is not
        // cleared here; a copy is walked, as the tasks change the list on their own thread.
        for (AbstractMap.SimpleEntry<String, File> entry : new ArrayList<>(AppInstallUninstallManager.mDelayInstallList)) {
            AppInstallUninstallManager.startInsallApp(entry.getKey(), entry.getValue());
        }
        // While entries remain, check again in one minute.
        if (AppInstallUninstallManager.mDelayInstallList.size() > 0) {
            AppInstallUninstallManager.mCheckTopPackageTask.removeMessages(1);
            AppInstallUninstallManager.mCheckTopPackageTask.sendEmptyMessageDelayed(1, 60000L);
        }
    }
}

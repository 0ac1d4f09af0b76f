/*
 * Installs one APK off the main thread, choosing among several routes. If SuperUtil.isPackageOnTop
 * reports the target package, the install is put off: the package/file pair joins the shared delay
 * list and a retry message is scheduled on the manager's handler. Otherwise the pair leaves the
 * list and the task tries the platform installer when the app holds system permission, else root.
 * If the chosen route fails or neither permission is held, it announces a recovery event to
 * JavaScript and opens the system install screen.
 */
package com.milavia.launcher.appstore;

import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.utils.SuperUtil;

import java.io.File;
import java.util.AbstractMap;

import org.cocos2dx.javascript.AppActivity;

final class AppInstallUninstallManager$InstallAppTask extends AsyncTask<Object, Void, Void> {
    @Override
    protected final Void doInBackground(final Object... inputs) {
        // Callers must pass a package name and then an APK file; a wrong order or type fails at
        // these casts.
        final String packageName = (String) inputs[0];
        final File apkFile = (File) inputs[1];
        // A missing file ends the task silently, with no event sent to JavaScript.
        if (apkFile.exists()) {
            // SimpleEntry equality compares both key and value, so the same package with a
            // different file counts as a separate entry.
            AbstractMap.SimpleEntry<String, File> entry = new AbstractMap.SimpleEntry<>(packageName, apkFile);
            if (SuperUtil.isPackageOnTop(packageName)) {
                if (!AppInstallUninstallManager.mDelayInstallList.contains(entry)) {
                    AppInstallUninstallManager.mDelayInstallList.add(entry);
                }
                // Dropping any pending message first keeps a single retry queued, and each
                // deferral pushes it back a full minute.
                AppInstallUninstallManager.mCheckTopPackageTask.removeMessages(1);
                AppInstallUninstallManager.mCheckTopPackageTask.sendEmptyMessageDelayed(1, 60000L);
            } else {
                // Removing the pair here leaves the list holding only pairs that are still
                // waiting.
                if (AppInstallUninstallManager.mDelayInstallList.contains(entry)) {
                    AppInstallUninstallManager.mDelayInstallList.remove(entry);
                }
                if (SuperUtil.checkSystemPermission(FunApplication.getInstance().getPackageName())) {
                    // False means the device is below API 21 or writing the session hit an I/O
                    // error.
                    if (!AppInstallUninstallManager.installAppByPackageManager(packageName, apkFile)) {
                        AppInstallUninstallManager.notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_RECOVERY);
                        AppInstallUninstallManager.installAppByDefault(AppActivity.getContext(), apkFile);
                    }
                } else if (SuperUtil.checkRootPermission()) {
                    final boolean result = AppInstallUninstallManager.installAppByRoot(packageName, apkFile);
                    if (!result) {
                        AppInstallUninstallManager.notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_RECOVERY);
                        AppInstallUninstallManager.installAppByDefault(AppActivity.getContext(), apkFile);
                    }
                } else {
                    AppInstallUninstallManager.notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_RECOVERY);
                    AppInstallUninstallManager.installAppByDefault(AppActivity.getContext(), apkFile);
                }
            }
        }
        return null;
    }
}

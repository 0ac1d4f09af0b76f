/*
 * Uninstalls one package off the main thread, and only when PackageUtil reports a non-negative
 * version code for it. With system permission it uses the platform installer. With root it runs pm
 * uninstall and falls back to the system uninstall flow if that fails. Without either permission
 * it sends a recovery event and goes straight to that fallback.
 */
package com.milavia.launcher.appstore;

import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.utils.SuperUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PackageUtil;

final class AppInstallUninstallManager$UninstallAppTask extends AsyncTask<String, Void, Void> {
    @Override
    protected final Void doInBackground(final String... inputs) {
        final String packageName = inputs[0];
        // A negative code skips every route, and no event reaches JavaScript.
        if (PackageUtil.getVersionCode(packageName) >= 0) {
            if (SuperUtil.checkSystemPermission(FunApplication.getInstance().getPackageName())) {
                AppInstallUninstallManager.uninstallAppByPackageManager(packageName);
            } else if (SuperUtil.checkRootPermission()) {
                final boolean result = AppInstallUninstallManager.uninstallAppByRoot(packageName);
                if (!result) {
                    AppInstallUninstallManager.notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_RECOVERY);
                    AppInstallUninstallManager.uninstallAppByDefault(AppActivity.getContext(), packageName);
                }
            } else {
                AppInstallUninstallManager.notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_RECOVERY);
                AppInstallUninstallManager.uninstallAppByDefault(AppActivity.getContext(), packageName);
            }
        }
        return null;
    }
}

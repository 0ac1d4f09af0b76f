/*
 * Receiver for package broadcasts that updates the local app data through LocalAppsHelper and then
 * reports the change to the script side. Events are sent at once while the GL surface exists.
 * Otherwise notifyJs queues them in sPendingEvents, and onSurfaceCreate replays the queue in order
 * and empties it.
 */
package com.milavia.launcher.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milavia.launcher.appstore.AppInstallUninstallManager;
import com.milavia.launcher.constants.JavascriptJavaConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import tv.fun.launcher.download.ApkDownload;

/**
 * 应用安装、更新和删除的广播：更新本地应用表，清除已安装的下载，告诉launcher；
 * 没有画面时(如系统安装界面在前)事件留到画面回来时再发
 */
public class LocalAppsObserver extends BroadcastReceiver {
    /**
     * Set after every broadcast, whatever its action.
     */
    public static boolean hasUpdate = false;

    /**
     * At most one event per package, ordered by when that package's latest event arrived.
     */
    private static final Map<String, Integer> sPendingEvents = new LinkedHashMap<String, Integer>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        // An app update delivers a removal with EXTRA_REPLACING before the new add, so that
        // removal is skipped and the add is handled as an install.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            LocalAppsHelper.onAppInstalled(packageName);
            LocalAppsHelper.loadLocalAppIcon(packageName);
            ApkDownload.afterInstall(packageName);
            notifyJs(packageName, JavascriptJavaConstants.APP_EVENT_INSTALL_SUCCESS);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            LocalAppsHelper.onAppUninstalled(packageName);
            notifyJs(packageName, JavascriptJavaConstants.APP_EVENT_UNINSTALL_SUCCESS);
        }
        hasUpdate = true;
    }

    private static void notifyJs(String packageName, int event) {
        synchronized (sPendingEvents) {
            if (!Cocos2dxGLSurfaceView.mHasSurface) {
                // Removing first moves the package to the end, since re-putting an existing key
                // keeps its old place; for example, an install followed by an uninstall while
                // hidden leaves only the uninstall, queued last.
                sPendingEvents.remove(packageName);
                sPendingEvents.put(packageName, event);
                return;
            }
        }
        AppInstallUninstallManager.notifyJsAppStateChanged(packageName, event);
    }

    public static void onSurfaceCreate() {
        synchronized (sPendingEvents) {
            for (Map.Entry<String, Integer> event : sPendingEvents.entrySet()) {
                AppInstallUninstallManager.notifyJsAppStateChanged(event.getKey(), event.getValue());
            }
            sPendingEvents.clear();
        }
    }
}

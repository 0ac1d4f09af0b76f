/*
 * Notifies JavaScript that app permissions changed; LocalAppsHelper posts it to the GL thread.
 */
package com.milavia.launcher.apps;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

final class PermissionChangedRunnable implements Runnable {
    @Override
    public final void run() {
        Cocos2dxJavascriptJavaBridge.evalString("launcher.eventCenter.onAppsPermissionChanged()");
    }
}

/*
 * Asks the Cocos JavaScript side to refresh the home page; the constructor keeps nothing from its
 * argument.
 */
package unnamed;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

final class RefreshHomePageRunnable implements Runnable {
    RefreshHomePageRunnable(RemoteDataDownloadTask remoteDataDownloadTask) {
    }

    @Override
    public final void run() {
        Cocos2dxJavascriptJavaBridge.evalString("home.refreshHomePage()");
    }
}

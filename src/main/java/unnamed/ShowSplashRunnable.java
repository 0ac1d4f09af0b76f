/*
 * Shows the splash view on the current activity when one is set, the counterpart of
 * HideSplashRunnable. The activity is cast to AppActivity before the call.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

import org.cocos2dx.javascript.AppActivity;

/**
 * Runnable to show splash view.
 */
public final class ShowSplashRunnable implements Runnable {
	private FunApplication application;

	public ShowSplashRunnable(FunApplication fA) {
		this.application = fA;
	}

	@Override
	public final void run() {
		if (FunApplication.getCurrentActivity(application) != null) {
			((AppActivity) FunApplication.getCurrentActivity(application))
					.displaySplashView(true);
		}
	}
}

/*
 * Hides the splash view on the current activity when one is set. The activity is cast to
 * AppActivity, so it must be of that type.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

import org.cocos2dx.javascript.AppActivity;

/**
 * Runnable to hide the splash view.
 */
public final class HideSplashRunnable implements Runnable {
	private FunApplication application;

	public HideSplashRunnable(FunApplication fA) {
		this.application = fA;
	}

	@Override
	public final void run() {
		if (FunApplication.getCurrentActivity(application) != null) {
			((AppActivity) FunApplication.getCurrentActivity(application))
					.hideSplash();
		}
	}
}

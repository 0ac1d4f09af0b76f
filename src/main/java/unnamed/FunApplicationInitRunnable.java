/*
 * Runs the application's startup steps in a fixed order on whatever thread executes it. It sets up
 * Volley, logs display metrics, initialises the database and web data, and starts the config
 * download last.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

/**
 * A {@link java.lang.Runnable} that is used to initialize {@link FunApplication} instance.
 * 
 */
public final class FunApplicationInitRunnable implements Runnable {
	private FunApplication application;

	public FunApplicationInitRunnable(FunApplication fA) {
		this.application = fA;
	}

	@Override
	public final void run() {
		FunApplication.initVolley(application);
		FunApplication.logDisplayMetrics(application);
		FunApplication.initDatabase(application);
		FunApplication.initWebData(application);
		FunApplication.startConfigDownload(application);
	}
}

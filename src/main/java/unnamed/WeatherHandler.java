/*
 * Handler on the main looper that starts a new weather load for every message it gets, whatever
 * its what code.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WeatherHandler extends Handler {
    private WeatherManager manager;

    WeatherHandler(WeatherManager manager, Looper mainLooper) {
	super(mainLooper);
	this.manager = manager;
    }

    @Override
	public final void handleMessage(Message msg) {
	super.handleMessage(msg);
	WeatherManager.loadFromHandler(manager);
    }

}

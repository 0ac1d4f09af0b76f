/*
 * When run, takes the "mediaInfo" bundle from the stored intent, wraps it in a new explicit intent
 * for a fixed activity, and starts that activity from the stored context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.tv.start.AppStartReceiver;

/**
 * 启动应用主界面，并传入参数中的媒体信息 <br/>
 */
public final class AppLaunchRunnable implements Runnable {
	private Intent intent;
	private Context context;

	/**
	 * The receiver argument is not kept; only the intent and context are used later.
	 */
	public AppLaunchRunnable(AppStartReceiver appStartR, Intent intent, Context context) {
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		Bundle bundle = intent.getBundleExtra("mediaInfo");
		Intent start_intent = new Intent();
		start_intent.setComponent(new ComponentName("com.milavia.tv", "org.cocos2dx.javascript.AppActivity"));
		start_intent.putExtra("mediaInfo", bundle);
		// Android requires this flag when startActivity is called from a context that is not an
		// activity.
		start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(start_intent);
	}
}

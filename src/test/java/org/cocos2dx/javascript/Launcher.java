package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.milavia.launcher.fileexplorer.filestore.FileManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the launcher the way Android does: the launcher intent creates AppActivity, and the services
 * it binds answer with their binder.
 */
public final class Launcher {

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	public static AppActivity start() {
		return start(launcherIntent());
	}

	public static AppActivity start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileManagerService.class),
				Robolectric.buildService(FileManagerService.class).create().get().onBind(null));
		return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
	}
}

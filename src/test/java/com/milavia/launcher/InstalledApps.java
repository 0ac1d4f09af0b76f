/*
 * Registers fake apps in Robolectric's ShadowPackageManager so the launcher's package queries find
 * them. install adds the package info, a ".Main" activity reachable through a MAIN/LAUNCHER intent
 * filter, and a blank 48x48 icon. uninstall removes that activity and the package.
 * grantInstallPackages rewrites the launcher's own package info so the permission reads as
 * granted.
 */
package com.milavia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Apps installed in Robolectric's package manager, each with a launcher activity and a 48x48 icon. */
public final class InstalledApps {

	public static void install(String packageName, String label, int versionCode, String versionName, int flags) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// A non-localized label lets loadLabel return the text directly, with no string resource
		// needed.
		info.applicationInfo.nonLocalizedLabel = label;
		// Flags are passed through unchanged; the four-argument overload uses 0.
		info.applicationInfo.flags = flags;
		ActivityInfo main = new ActivityInfo();
		main.packageName = packageName;
		// uninstall rebuilds this exact name to remove the activity, so the two must stay in step.
		main.name = packageName + ".Main";
		main.applicationInfo = info.applicationInfo;
		pm.installPackage(info);
		pm.addOrUpdateActivity(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Without this filter the activity would not appear in launcher-intent queries, and the
		// app would not be listed.
		pm.addIntentFilterForActivity(new ComponentName(packageName, main.name), filter);
		// The 48-pixel width is what the launcher tests assert after the icon is written to disk.
		pm.setApplicationIcon(packageName, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	public static void install(String packageName, String label, int versionCode, String versionName) {
		install(packageName, label, versionCode, versionName, 0);
	}

	/** Grants the launcher INSTALL_PACKAGES, as a launcher built into the system image holds it. */
	public static void grantInstallPackages() {
		PackageInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// Replaces the whole requested list; the two arrays are parallel, so index 0 pairs the
		// permission with its granted flag.
		own.requestedPermissions = new String[] {"android.permission.INSTALL_PACKAGES"};
		own.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
	}

	public static void uninstall(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity is removed as well as the package, so launcher-intent queries stop
		// returning it.
		pm.removeActivity(new ComponentName(packageName, packageName + ".Main"));
		pm.deletePackage(packageName);
	}
}

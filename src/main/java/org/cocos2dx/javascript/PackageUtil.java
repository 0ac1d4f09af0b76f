/*
 * Static helpers around the Android PackageManager: they list launcher apps, read versions and
 * install types, find the default home, and start apps, settings screens, uninstall flows and home
 * switches. queryMainActivities builds a JSON array for the cocos side and starts an icon load for
 * each app into the cache directory. For uninstalls, getActivityResultCode records a request code
 * in sUninstallMap, and sArl later removes that entry, calls checkUninstall and passes the outcome
 * to reportSystemUninstall. startSetDefaultHome uses queryDefaultHome to choose between a plain
 * switchHome and removeDefaultHome. Nearly every method calls FunApplication.getInstance(), so the
 * application object must exist before they are called.
 */
package org.cocos2dx.javascript;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.MockHomeSwitch;
import com.milavia.launcher.appstore.AppDetailUtils;
import com.milavia.launcher.appstore.AppInstallUninstallManager;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.tv.R;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.report.UploadLauncherReport;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PackageUtil {
    /**
     * Resolved once when the class loads, so FunApplication must already exist by then; every
     * app's apppath is built under this directory, where LoadIconAsyncTask saves the icons.
     */
    private static final String extenalPath = FunApplication.getInstance().getCacheDir().getAbsolutePath();
    private static final String TAG = PackageUtil.class.getSimpleName();
    /**
     * Returns null, not an empty list, if the PackageManager call throws.
     */
    public static List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        List<ResolveInfo> list = null;
        try {
            PackageManager pm = FunApplication.getInstance().getPackageManager();
            list = pm.queryIntentActivities(intent, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void startWifiSetting(){
        startSettings(Settings.ACTION_WIFI_SETTINGS);
    }

    public static void startEthernetSetting(){
        startSettings("android.settings.ETHERNET_SETTINGS");
    }

    private static void startSettings(String action){
        Intent intent = new Intent(action);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // object rather than on an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FunApplication.getInstance().startActivity(intent);
    }


    /**
     * The returned array always starts with the fixed app-market entry, which has a bundled image
     * path and no packagename. After it comes one {appname, packagename, apppath} object per
     * launcher activity, so a package with two launcher activities appears twice. Icons load
     * asynchronously, so the file at apppath may not exist yet when the string is returned.
     */
    public static String queryMainActivities() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = queryIntentActivities(mainIntent, 0);
        JSONArray jsArray = new JSONArray();
        String cartoon = "应用市场";
        try {
            JSONObject cartoonJson = new JSONObject();
            cartoonJson.put("appname", cartoon);
            cartoonJson.put("apppath", "res/homeCartoon.png");
            jsArray.add(cartoonJson);
        } catch (Exception e){
            e.printStackTrace();
        }
        PackageManager pm = FunApplication.getInstance().getPackageManager();
        // Each entry has its own try, so a failure while building one entry drops only that app
        // and the loop goes on.
        for (ResolveInfo info : allApps) {
            try {
                JSONObject record = new JSONObject();
                // loadLabel returns a CharSequence; a label that is not a String fails the cast,
                // and the catch below skips that app.
                String appLabel = (String) info.loadLabel(pm);
                record.put("appname", appLabel);
                String pkgName = info.activityInfo.packageName;
                record.put("packagename", pkgName);
                // apppath is the cache directory plus the package name, e.g.
                // "<cacheDir>/com.example.app".
                record.put("apppath", extenalPath + File.separator + pkgName);
                jsArray.add(record);
                new LoadIconAsyncTask().execute(pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return jsArray.toString();
    }

    /**
     * The work runs on the cocos activity's UI thread. The steps run in order: launch, then
     * use-time update, then the two reports. If any step throws, the steps after it are skipped.
     */
    public static void startApp(final String appPackageName) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = FunApplication.getInstance().getPackageManager().getLaunchIntentForPackage(appPackageName);
                    FunApplication.getInstance().startActivity(intent);
                    LocalAppsHelper.updateAppUseTime(appPackageName);
                    ReportUtil.doAppStoreReportImpl(appPackageName, "start", "success");

                    UploadLauncherReport.doEventUpload("open_apk", appPackageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String loadAppLabel(String pkgName) {
        PackageManager pm = FunApplication.getInstance().getPackageManager();
        String appLabel = "";
        try {
            appLabel = (String) pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * -1 means the package is not installed, and canUpgrade relies on that value. The int
     * versionCode field is used.
     */
    public static int getVersionCode(String pkg) {
        PackageInfo packageInfo = getPackageInfo(FunApplication.getInstance(), pkg);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        } else {
            return -1;
        }
    }

    /**
     * Example: installed 5 with new 7 gives true; installed 7 with new 7 gives false; not
     * installed (-1) gives false even for new 7.
     */
    public static boolean canUpgrade(String pkg, int newVc) {
        int oldVc = getVersionCode(pkg);
        // 当oldVc为-1时，代表未安装
        return oldVc != -1 && oldVc < newVc;
    }

    /**
     * Returns "" both when the package is missing and when it has no versionName.
     */
    public static String getVersionName(String pkg) {
        PackageInfo packageInfo = getPackageInfo(FunApplication.getInstance(), pkg);
        if (packageInfo != null && packageInfo.versionName != null) {
            return packageInfo.versionName;
        } else {
            return "";
        }
    }

    /**
     * Returns null when the package is not found; the version and install-type helpers branch on
     * that null.
     */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
    public static String getLocalAppInfo(String pkg){
        PackageInfo info = PackageUtil.getPackageInfo(FunApplication.getInstance(), pkg);
        JSONObject json = new JSONObject();
        int versionCode = -1;
        String versionName = "";
        // 1: not installed, 2: normal app, 3: system app, 4: updated system app
        int installType = 1;
        if(info != null){
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;

            // FLAG_UPDATED_SYSTEM_APP is tested first, so an updated system app that also carries
            // FLAG_SYSTEM gets 4 rather than 3.
            int flags = info.applicationInfo.flags;
            if((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
                installType = 4;
            } else if((flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                installType = 3;
            } else{
                installType = 2;
            }
        }
        // For a missing package the JSON holds versionCode -1, versionName "" and installType 1.
        // For a user app it holds its own values with installType 2.
        json.put("versionCode", versionCode);
        json.put("versionName", versionName);
        json.put("installType", installType);
        return json.toJSONString();
    }

    /**
     * Uses the same codes 1 to 4 as getLocalAppInfo.
     */
    public static int getAppInstallType(String pkg){
        int result;
        PackageInfo info = PackageUtil.getPackageInfo(FunApplication.getInstance(), pkg);
        if (info == null) {
            return 1;
        }
        int flags = info.applicationInfo.flags;
        if((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
            result = 4;
        } else if((flags & ApplicationInfo.FLAG_SYSTEM) != 0){
            result = 3;
        } else{
            result = 2;
        }
        return result;
    }

    public static String getSelfVersionName() {
        Context context = FunApplication.getInstance();
        return getVersionName(context.getPackageName());
    }

    public static void uninstallApk(String packageName, String appLabel){
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        // The "package:" URI tells ACTION_DELETE which package to remove, e.g.
        // "package:com.example.app".
        uninstallIntent.setData(Uri.parse("package:" + packageName));
        // Started for a result from the activity, so sArl reports whether the package is gone.
        AppActivity.startActivityForResultAgain(uninstallIntent, getActivityResultCode(packageName), sArl);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 验证包是否被正常卸载
     */
    static boolean checkUninstall(String pkg) {
        // Starts at true and turns false only when an installed application has exactly this
        // package name, so an empty list counts as uninstalled.
        boolean isUninstall = true;
        Context context = FunApplication.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);

        for (ApplicationInfo applicationInfo : applications) {
            if (applicationInfo.packageName.equals(pkg)) {
                isUninstall = false;
                break;
            }
        }
        return isUninstall;
    }

    private static PreferenceManager.OnActivityResultListener sArl = new PreferenceManager.OnActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

            // Removing the entry means each request code is handled once. A code this class never
            // issued finds no entry and takes the null branch without a report.
            String pkg = sUninstallMap.remove(requestCode);
            if (pkg == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Receive on activity result but map is null:").append(requestCode);
            }else{
                // 判断是否已经卸载
                boolean uninstall = checkUninstall(pkg);
                reportSystemUninstall(pkg, uninstall);
            }
            return false;
        }
    };

    /**
     * Maps a request code to a package name. getActivityResultCode fills it and sArl drains it.
     */
    static Map<Integer, String> sUninstallMap = new HashMap<>();

    /**
     * Stores the code first, then returns it and increments. The first call maps 0 to its package
     * and returns 0; the next call returns 1. The method is synchronized, so concurrent callers
     * get distinct codes.
     */
    private static synchronized int getActivityResultCode(String pkg) {
        sUninstallMap.put(sCode, pkg);
        return sCode++;
    }

    /**
     * Starts at 0 and is only ever incremented.
     */
    private static int sCode = 0;

    /**
     * Builds and shows the confirmation dialog on the cocos activity's UI thread. Only the confirm
     * button goes on to AppInstallUninstallManager. The cancel button just dismisses the dialog,
     * and back-key cancellation does nothing extra.
     */
    public static void uninstallDialog(final String packageName, final String appLabel) {
        AppActivity.cocosActivityInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppDialog dialog = new AppDialog(AppActivity.cocosActivityInstance,
                        FunApplication.getInstance().getString(R.string.dialog_uninstall_title, appLabel),
                        R.string.dialog_exit_btn_confirm,
                        R.string.dialog_exit_btn_cancel);

                dialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 弹出系统卸载框
                        AppInstallUninstallManager.startUninstallApp(packageName);

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface v) {
                        // do nothing
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 向cocos抛出应用卸载情况
     *
     * @param pkg       应用包名
     * @param uninstall 是否已卸载
     */
    static void reportSystemUninstall(String pkg, boolean uninstall) {

        // JS is called only when the package is still installed, so a successful uninstall sends
        // nothing from here. Example: pkg "com.a" still present produces
        // "launcher.eventCenter.onUninstallConfirm('com.a', false);", because %b always prints
        // false inside this branch.
        if (!uninstall) {
            StringBuilder sb = new StringBuilder();
            sb.append("System uninstall does not uninstall pack:").append(pkg);
            String callBackData = String.format("launcher.eventCenter.onUninstallConfirm('%s', %b);", pkg, uninstall);
            AppStoreManager.javaCallJs(callBackData);
        }
    }

    /**
     * Returns null, not "", when the package is missing, unlike loadAppLabel.
     */
    public static String getProgramNameByPackageName(String packageName) {
        PackageManager pm = FunApplication.getInstance().getPackageManager();
        String name = null;
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 判断是否是默认桌面
     */
    public static boolean isDefaultLauncher() {
        // True only when a default home resolves and it belongs to this app's own package.
        ComponentName defaultHome = PackageUtil.queryDefaultHome(FunApplication.getInstance().getPackageManager());
        return defaultHome != null && defaultHome.getPackageName().equals(FunApplication.getInstance().getPackageName());
    }

    static ComponentName queryDefaultHome(PackageManager packageManager) {
        if (packageManager == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // With MATCH_DEFAULT_ONLY, when several home apps exist and none is the default, the
        // resolved activity can be the system chooser rather than a launcher.
        ResolveInfo resolveInfo = PackageUtil.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            return null;
        } else {
            return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
    }

    public static String getDefaultHomeLabel() {
        //获取系统默认的桌面信息
        ComponentName defaultHome = PackageUtil.queryDefaultHome(FunApplication.getInstance().getPackageManager());
        if (defaultHome != null) {
            String packageName = defaultHome.getPackageName();
            //过滤掉部分第三方厂商的选择框
            if (!TextUtils.isEmpty(packageName) && !packageName.contains("android")) {
                return AppDetailUtils.getAppLabel(defaultHome.getPackageName());
            }
        }
        return "";

    }

    private static ResolveInfo resolveActivity(Intent intent, int flags) {
        ResolveInfo resolveInfo = null;
        try {
            PackageManager pm = FunApplication.getInstance().getPackageManager();
            resolveInfo = pm.resolveActivity(intent, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveInfo;
    }

    public static void switchHome() {
        Context context = FunApplication.getInstance();
        if (context != null) {
            try {
                context.startActivity(getHomeIntent());
            } catch (Exception e) {
                // no home activity could be started; ignored
            }
        }
    }

    /**
     * HOME plus DEFAULT categories match the home activities; NEW_TASK is required because
     * switchHome starts it from the application object.
     */
    private static Intent getHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void removeDefaultHome() {
        Context context = FunApplication.getInstance();
        ComponentName name = new ComponentName(context.getPackageName(), MockHomeSwitch.class.getName());
        PackageManager packageManager = context.getPackageManager();
        // The order matters: MockHomeSwitch is enabled, then the home intent is sent while it is
        // enabled, then it is set back to its manifest default state. DONT_KILL_APP keeps this
        // process running through both state changes.
        packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        switchHome();
        packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Runs on the app activity's UI thread. If no home activity resolves, it just sends the home
     * intent; otherwise it goes through the component toggle in removeDefaultHome.
     */
    public static void startSetDefaultHome() {
        FunApplication.getInstance().getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComponentName defaultHome = PackageUtil.queryDefaultHome(FunApplication.getInstance().getPackageManager());
                if (defaultHome == null) {
                    switchHome();
                } else {
                    removeDefaultHome();
                }
            }
        });
    }
}

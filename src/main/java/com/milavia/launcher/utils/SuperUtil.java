/*
 * Answers three questions from system state: whether a package's activity is on top, whether a
 * package holds INSTALL_PACKAGES, and whether an su file is present. hasSuperPermission combines
 * the last two for this app.
 */
package com.milavia.launcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cocos.funtv.FunApplication;

import java.io.File;
import java.util.List;

/**
 * 安装卸载所需的权限：系统权限(INSTALL_PACKAGES)或root(su)，以及前台应用的判断
 */
public final class SuperUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su"};

    public static boolean isPackageOnTop(String packageName) {
        ActivityManager am = (ActivityManager) FunApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and its top activity's package is compared; a
        // null or empty list means false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && packageName.equals(tasks.get(0).topActivity.getPackageName());
    }

    public static boolean checkSystemPermission(String packageName) {
        return FunApplication.getInstance().getPackageManager().checkPermission(
                "android.permission.INSTALL_PACKAGES", packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkRootPermission() {
        for (String path : SU_PATHS) {
            // Only existence is tested, in the order listed; su is never run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSuperPermission() {
        return checkSystemPermission(FunApplication.getInstance().getPackageName()) || checkRootPermission();
    }
}

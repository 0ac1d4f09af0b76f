/*
 * The refresh is only a call to LocalAppsHelper.getAllLocalApps.
 */
package com.milavia.launcher.apps;

/**
 * launcher的应用列表
 */
public class LocalAppsUI {

    /**
     * 应用有增删时重新把本地应用表发给launcher
     */
    public static void refreshAppsTable() {
        LocalAppsHelper.getAllLocalApps();
    }
}

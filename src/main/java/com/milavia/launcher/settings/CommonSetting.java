/*
 * Static accessors for two boolean app settings kept in one SharedPreferences file opened with
 * mode 0 from the application instance. Unset values read as true for the favorites flag and false
 * for auto boot, setters write with a synchronous commit, and addPreferenceListener lets callers
 * react when either key changes.
 */
package com.milavia.launcher.settings;

import android.content.SharedPreferences;

import com.cocos.funtv.FunApplication;

public class CommonSetting {

    private static final String COMMON_SETTING_SHARED = "COMMON_SETTING_SHARED";
    private static final String KEY_FAVORITE_STATUS = "FAVORITE_STATUS";
    private static final String KEY_AUTO_BOOT = "KEY_AUTO_BOOT";

    /**
     * 查询是否显示收藏
     */
    public static final boolean getFavoriteStatus() {
        // Defaults to true, so favorites show until setFavoriteStatus(false) is stored.
        return FunApplication.getInstance().getSharedPreferences(COMMON_SETTING_SHARED, 0)
                .getBoolean(KEY_FAVORITE_STATUS, true);
    }

    /**
     * 设置是否显示收藏
     */
    public static final void setFavoriteStatus(boolean show) {
        FunApplication.getInstance().getSharedPreferences(COMMON_SETTING_SHARED, 0)
                .edit()
                .putBoolean(KEY_FAVORITE_STATUS, show)
                .commit();
    }

    public static boolean isAutoBoot() {
        // Defaults to false when the key has never been written.
        return FunApplication.getInstance().getSharedPreferences(COMMON_SETTING_SHARED, 0)
                .getBoolean(KEY_AUTO_BOOT, false);
    }

    public static void setAutoBoot(boolean boot) {
        FunApplication.getInstance().getSharedPreferences(COMMON_SETTING_SHARED, 0)
                .edit()
                .putBoolean(KEY_AUTO_BOOT, boot)
                .commit();
    }

    /**
     * 添加公共设置的变更监听器
     */
    public static final void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        FunApplication.getInstance()
                .getSharedPreferences(COMMON_SETTING_SHARED, 0)
                .registerOnSharedPreferenceChangeListener(listener);
    }
}

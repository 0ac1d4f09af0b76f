/*
 * Forwards changes of the FAVORITE_STATUS preference to LocalAppsHelper.handleSettingChange,
 * reading the new value with true as default; other keys are ignored.
 */
package com.milavia.launcher.apps;

import android.content.SharedPreferences;

final class SettingChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String newKey) {
        if ("FAVORITE_STATUS".equals(newKey)) {
            LocalAppsHelper.handleSettingChange(sharedPreferences.getBoolean(newKey, true));
        }
    }
}

package com.milavia.launcher.apps;

import android.content.SharedPreferences;

final class SettingChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String newKey) {
        LocalAppsHelper.handleSettingChange(sharedPreferences.getBoolean(newKey, false));
    }
}

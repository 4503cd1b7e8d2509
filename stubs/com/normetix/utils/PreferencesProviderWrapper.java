// Stand-in for the SIP stack: the stack's settings, kept in a shared preferences file.
package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesProviderWrapper {
    private final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        prefs = context.getSharedPreferences("normetix_sip", Context.MODE_PRIVATE);
    }

    public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Drops every stored setting, so each one reads as its default again. */
    public void resetAllDefaultValues() {
        prefs.edit().clear().apply();
    }
}

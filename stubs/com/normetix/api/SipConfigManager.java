// Stand-in for the SIP stack: writes the stack's settings.
package com.normetix.api;

import android.content.Context;

import com.normetix.utils.PreferencesProviderWrapper;

public class SipConfigManager {
    public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
        new PreferencesProviderWrapper(context).setPreferenceBooleanValue(key, value);
    }
}

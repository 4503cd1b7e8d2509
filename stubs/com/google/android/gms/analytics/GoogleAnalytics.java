// Stand-in for Google Analytics (not served by any registry): hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId: the tracker's XML configuration; nothing is sent anywhere, so it is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

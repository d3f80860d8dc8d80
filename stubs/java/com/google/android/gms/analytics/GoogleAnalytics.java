// Stand-in for Google Analytics from Play services, a host app on the device (the served artifact
// would bring an older basement and support-v4). Its trackers log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** The configuration resource is only remembered as the tracker's name. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}

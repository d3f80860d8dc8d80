// Stand-in for the Google Analytics tracker (Play services are a host app on the device):
// each hit is written to the log with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final int mConfigResId;
    private String mScreenName;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tracker " + mConfigResId + " screen " + mScreenName + ": " + hit);
    }
}

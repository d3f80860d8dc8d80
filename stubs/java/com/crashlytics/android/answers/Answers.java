// Stand-in for Fabric's Answers (an analytics service served at no version): events are written
// to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers sInstance;

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (sInstance == null) {
            sInstance = new Answers();
        }
        return sInstance;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "content view " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom " + event);
    }
}

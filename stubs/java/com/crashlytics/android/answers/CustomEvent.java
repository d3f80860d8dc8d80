// Stand-in for Answers' custom event (an analytics service served at no version).
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String mName;

    public CustomEvent(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}

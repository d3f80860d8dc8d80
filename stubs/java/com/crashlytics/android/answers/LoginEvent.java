// Stand-in for Answers' login event (an analytics service served at no version).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEvent {
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    public LoginEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mAttributes.toString();
    }
}

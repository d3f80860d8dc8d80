// Stand-in for Answers' content view event (an analytics service served at no version).
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String mContentId;
    private String mContentName;

    public ContentViewEvent putContentId(String contentId) {
        mContentId = contentId;
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        mContentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return "{id=" + mContentId + ", name=" + mContentName + "}";
    }
}

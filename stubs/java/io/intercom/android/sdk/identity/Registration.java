// Stand-in for Intercom's user registration (a support chat service whose served versions have
// another API): each with* call fills in this registration.
package io.intercom.android.sdk.identity;

import java.util.HashMap;
import java.util.Map;

public final class Registration {
    private String mUserId;
    private String mGcmRegistrationId;
    private final Map<String, Object> mUserAttributes = new HashMap<String, Object>();

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public Registration withGCMRegistrationId(String registrationId) {
        mGcmRegistrationId = registrationId;
        return this;
    }

    public Registration withUserAttributes(Map<String, ?> attributes) {
        mUserAttributes.putAll(attributes);
        return this;
    }

    @Override
    public String toString() {
        return "user " + mUserId + ", gcm " + mGcmRegistrationId + ", attributes " + mUserAttributes;
    }
}

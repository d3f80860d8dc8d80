// Stand-in for Intercom (a support chat service whose served versions have another API): what it
// is given is written to the log; the composer and the conversation list open nothing.
package io.intercom.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.preview.IntercomPreviewPosition;

import java.util.Map;

/**
 * Every method but client() only logs its arguments under tag "Intercom"; unlike the Intercom SDK,
 * nothing is registered, sent or opened.
 */
public final class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom sClient = new Intercom();

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        Log.i(TAG, "initialize app " + appId + " with key " + apiKey);
    }

    public static Intercom client() {
        return sClient;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, "register " + registration);
    }

    public void setupGCM(String registrationId, int iconResId) {
        Log.i(TAG, "push token " + registrationId + ", icon " + iconResId);
    }

    public void setPreviewPosition(IntercomPreviewPosition position) {
        Log.i(TAG, "preview position " + position);
    }

    public void reset() {
        Log.i(TAG, "reset");
    }

    public void openGCMMessage(Intent intent) {
        Log.i(TAG, "push message " + intent);
    }

    public void displayMessageComposer() {
        Log.i(TAG, "message composer asked for; none here");
    }

    public void displayConversationsList() {
        Log.i(TAG, "conversation list asked for; none here");
    }

    public void logEvent(String name, Map<String, ?> data) {
        Log.i(TAG, "event " + name + " " + data);
    }
}

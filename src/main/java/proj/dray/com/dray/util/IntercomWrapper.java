/*
 * Static helpers that forward to the Intercom SDK. initialize sets up the SDK with the PROD key
 * pair, and every other method goes through Intercom.client(). registerIdentifiedUser does three
 * things in order: it identifies the user, enables push with the same GCM registration id, and
 * places the in-app preview at the bottom right. reset, openGCMMessage and the two display methods
 * pass their calls straight to the client. logFirstLogin records a one-off login event.
 */
package proj.dray.com.dray.util;

import android.app.Application;
import android.content.Intent;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.preview.IntercomPreviewPosition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import proj.dray.com.dray.R;

public class IntercomWrapper {

    public static final String DEBUG_INTERCOM_API_KEY = "YOUR_DEBUG_INTERCOM_API_KEY";
    public static final String DEBUG_INTERCOM_APP_ID = "YOUR_DEBUG_INTERCOM_APP_ID";
    public static final String PROD_INTERCOM_API_KEY = "YOUR_PROD_INTERCOM_API_KEY";
    public static final String PROD_INTERCOM_APP_ID = "YOUR_PROD_INTERCOM_APP_ID";

    public static final String INTERCOM_NAME_KEY = "name";

    public static void initialize(Application application) {
        Intercom.initialize(application, PROD_INTERCOM_API_KEY, PROD_INTERCOM_APP_ID);
    }

    /**
     * Builds one Registration that carries both the user id and the GCM id, plus a single custom
     * attribute stored under INTERCOM_NAME_KEY. The registration is only sent after all of its
     * parts are set.
     */
    public static void registerIdentifiedUser(String userId, String GCMRegistrationId, String name) {
        Registration registration = Registration.create();
        registration.withUserId(userId);
        registration.withGCMRegistrationId(GCMRegistrationId);

        HashMap<String, Object> attributeMap = new HashMap<String, Object>();
        attributeMap.put(INTERCOM_NAME_KEY, name);

        registration.withUserAttributes(attributeMap);

        Intercom.client().registerIdentifiedUser(registration);
        // Passes the same GCM id used in the registration, together with an app drawable, so
        // pushes for this user can be shown.
        Intercom.client().setupGCM(GCMRegistrationId, R.drawable.flat_drive_icon);

        // Set where Intercom pop-up appears
        Intercom.client().setPreviewPosition(IntercomPreviewPosition.BOTTOM_RIGHT);
    }

    public static void reset() {
        Intercom.client().reset();
    }

    public static void openGCMMessage(Intent intent) {
        Intercom.client().openGCMMessage(intent);
    }

    public static void displayMessageComposer() {
        Intercom.client().displayMessageComposer();
    }

    public static void displayConversationsList() {
        Intercom.client().displayConversationsList();
    }

    /**
     * Sends the event with one attribute: the current time as text. It uses the pattern dd/MM/yy
     * HH:mm:ss in the device's default time zone and locale, so the value carries no zone
     * information.
     */
    public static void logFirstLogin() {
        Map data = new HashMap();
        DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        data.put("login_date", df.format(new Date()));
        Intercom.client().logEvent("mobile_first_login", data);
    }
}

/*
 * Tests push handling and push-token refresh. Each row of the table is fed to
 * DrayGcmListenerService as a received message. The test checks the notification posted under the
 * row's id and the screen its tap opens. It then sends the same extras through SplashActivity,
 * checks that it forwards to that screen with the expected extra, and launches that screen. The
 * token test runs the instance-ID listener and the registration service it queues, then waits
 * until the server holds the token saved in preferences.
 */
package proj.dray.com.dray.services;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.main.CheckInActivity;
import proj.dray.com.dray.main.DelayActivity;
import proj.dray.com.dray.main.DetentionStatusActivity;
import proj.dray.com.dray.main.NewLoadActivity;
import proj.dray.com.dray.main.OfferActivity;
import proj.dray.com.dray.main.SplashActivity;
import proj.dray.com.dray.util.DrayNotificationsManager;

import static org.junit.Assert.assertEquals;

public class PushNotificationTest extends DrayTestCase {

    /**
     * A fixed offer id, checked unchanged on the screen that opens.
     */
    private static final String OFFER_UUID = "7f3c2a9e-5b1d-4c8e-9a6f-2d4e8b1c0a57";

    @Test
    @SuppressWarnings("unchecked")
    public void eachPushPostsItsNotificationAndOpensItsScreenThroughSplash() throws Exception {
        signIn(DRIVER_ID);
        Bundle offer = push("o", "{\"uuid\":\"" + OFFER_UUID + "\",\"quote\":\"450\"}");
        offer.putString("token", "offer-token");
        // Each row holds the push bundle, the expected screen, the notification id, an extra key
        // or null, and that extra's value.
        Object[][] pushes = {
                {offer, OfferActivity.class, DrayNotificationsManager.NOTIF_ID_CURR_OFFER, "uuid", OFFER_UUID},
                {push("l", "{\"id\":\"102\"}"), NewLoadActivity.class, DrayNotificationsManager.NOTIF_ID_CURR_OFFER, "id", "102"},
                {push("c", null), CheckInActivity.class, DrayNotificationsManager.NOTIF_ID_CHECK_IN, null, null},
                {push("cd", "{\"load_id\":\"101\"}"), DelayActivity.class, DrayNotificationsManager.NOTIF_ID_CHECK_IN_DELAY, "delay_load_id", "101"},
                {push("dtu", "{\"load_id\":\"101\",\"load_action_id\":\"1002\"}"), DetentionStatusActivity.class,
                        DrayNotificationsManager.NOTIF_ID_DETENTION_TIME_STATUS_UPDATE, "detention_load_action_id", "1002"},
        };
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Object[] push : pushes) {
            Bundle data = (Bundle) push[0];
            // Clears earlier notifications so the lookup finds only this push's.
            notifications.cancelAll();
            Robolectric.buildService(DrayGcmListenerService.class,
                    new Intent(GcmListenerService.ACTION_RECEIVE).putExtras(data)).create().startCommand(0, 1);
            Notification posted = Shadows.shadowOf(notifications).getNotification((Integer) push[2]);
            // The last of the PendingIntent's saved intents is the screen the tap opens.
            Intent[] tap = Shadows.shadowOf(posted.contentIntent).getSavedIntents();
            assertEquals(((Class<?>) push[1]).getName(), tap[tap.length - 1].getComponent().getClassName());
            while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
                // A new load also opens its screen at once; only the launch through Splash counts.
            }

            // Splash receives the push's own extras and must route to the same screen.
            Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtras(data)).setup();
            Intent opened = nextStartedActivity();
            assertEquals(((Class<?>) push[1]).getName(), opened.getComponent().getClassName());
            // The check-in push carries no data, so it has no extra to check.
            if (push[3] != null) {
                assertEquals(push[4], opened.getStringExtra((String) push[3]));
            }
            // The unchecked cast of the row's class needs the annotation on the method.
            Robolectric.buildActivity((Class<? extends Activity>) push[1], opened).setup();
        }
    }

    @Test
    public void tokenRefreshSendsTheNewToken() throws Exception {
        signIn(DRIVER_ID);
        Robolectric.buildService(DrayInstanceIDListenerService.class,
                new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID)).create().startCommand(0, 1);
        Intent registration = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushTokens(DRIVER_ID).size() == 1;
            }
        });
        // The server must hold the same token the app saved under "gcm_token".
        assertEquals(context().getSharedPreferences("general", Context.MODE_PRIVATE).getString("gcm_token", null),
                server.pushTokens(DRIVER_ID).get(0));
    }

    private static Bundle push(String type, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        if (data != null) {
            bundle.putString("data", data);
        }
        return bundle;
    }
}

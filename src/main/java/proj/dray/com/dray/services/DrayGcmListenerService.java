/*
 * Shows a notification for each push message while a user is logged in. Messages whose "receiver"
 * extra equals the excluded SDK value are skipped; a message with no "receiver" key is always
 * shown.
 */
package proj.dray.com.dray.services;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import proj.dray.com.dray.util.DrayNotificationHandler;
import proj.dray.com.dray.util.DrayUtils;

public class DrayGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (DrayUtils.isLoggedIn(this)) {
            /*
             * Messages addressed to the Intercom SDK are not shown here.
             */
            if (!data.containsKey("receiver") || !"intercom_sdk".equals(data.getString("receiver"))) {
                new DrayNotificationHandler(this).showNotification(data);
            }
        }
    }
}

/*
 * On a push token refresh, starts RegistrationIntentService to register again if a user is logged
 * in; refreshes while logged out are ignored.
 */
package proj.dray.com.dray.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import proj.dray.com.dray.util.DrayUtils;

public class DrayInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        if (DrayUtils.isLoggedIn(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
}

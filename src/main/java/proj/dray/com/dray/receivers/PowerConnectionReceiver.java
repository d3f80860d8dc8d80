/*
 * For a logged-in user, reads the sticky battery broadcast on each power event. It asks
 * LocationService for fine updates while charging or full, and for coarse updates otherwise, so
 * the more frequent tracking runs only on external power.
 */
package proj.dray.com.dray.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import proj.dray.com.dray.services.LocationService;
import proj.dray.com.dray.util.DrayUtils;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DrayUtils.isLoggedIn(context)) {
            // The power broadcasts carry no status; the sticky battery broadcast holds it.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // -1 is returned when the status extra is absent, and that counts as not charging.
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery that is still plugged in counts as charging, so fine updates
            // continue.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            if (isCharging) {
                LocationService.startFineLocationUpdates(context);
            } else {
                LocationService.startCoarseLocationUpdates(context);
            }
        }
    }
}

/*
 * Tests LocationService through its broadcasts, its server pings and its local storage. In the
 * first test, plugging in while charging starts the service in FINE mode. A GPS fix then produces
 * a ping, a cached longitude, a local broadcast and a drop reminder, and a later fix taken offline
 * lands in the location table. In the second test, stopping the updates and destroying the service
 * disconnects its GoogleApiClient. sendLastKnownLocation still sends exactly one ping, and a new
 * fix afterwards sends none. Both tests depend on the fine-location permission being granted
 * first.
 */
package proj.dray.com.dray.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.main.DrayApplication;
import proj.dray.com.dray.util.DrayNotificationsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class LocationServiceTest extends DrayTestCase {

    @Test
    public void chargingTracksFinelyAndPingsCachesBroadcastsOrStoresOffline() throws Exception {
        signIn(DRIVER_ID);
        // Marks a current load in the "general" preferences, the load the drop reminder check
        // further down refers to.
        context().getSharedPreferences("general", Context.MODE_PRIVATE).edit().putBoolean("has_current_load", true)
                .putString("cached_load", server.load(CURRENT_LOAD_ID).toString()).commit();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The sticky charging status must be in place before ACTION_POWER_CONNECTED, because the
        // start mode is chosen from it.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        context().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Power-connected only queues a service start, so the test builds the service itself from
        // this intent.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.LocationMode.FINE, start.getSerializableExtra("location_mode"));

        final List<Location> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Collects every location the service broadcasts locally.
                broadcast.add((Location) intent.getParcelableExtra(LocationService.LOCATION_CHANGED_BROADCAST_LOCATION));
            }
        }, new IntentFilter(LocationService.LOCATION_CHANGED_BROADCAST));
        // The reminder flag is shared by the whole process.
        new DrayNotificationsManager(context()).cancelStartDropReminder();
        ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Fine updates come from GPS, so a GPS fix reaches the service.
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Simulates a GPS fix; the test polls for the ping because it is sent off the main thread.
        Shadows.shadowOf(manager).simulateLocation(fix(40.52, -74.41));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pings().size() == 1;
            }
        });
        assertEquals("1", server.pings().get(0).get("did").getAsString());
        // The latitude reaches the server as the string of the double, so 40.52 is sent as
        // "40.52".
        assertEquals("40.52", server.pings().get(0).get("lat").getAsString());
        SharedPreferences prefs = context().getSharedPreferences("general", Context.MODE_PRIVATE);
        // The longitude is cached as a float, so an exact match with delta 0 works against
        // -74.41f.
        assertEquals(-74.41f, prefs.getFloat("cached_longitude", 0f), 0f);
        assertEquals(40.52, broadcast.get(0).getLatitude(), 0);
        // The fix is near the next stop, a drop.
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(notifications).getNotification(DrayNotificationsManager.NOTIF_ID_DROP_START_REMINDER));
        // An upload starting now leaves the reminder's tap working.
        PendingIntent reminderTap = Shadows.shadowOf(notifications).getNotification(DrayNotificationsManager.NOTIF_ID_DROP_START_REMINDER).contentIntent;
        // Builds the photo upload's foreground notification, which must not cancel the reminder's
        // PendingIntent.
        new DrayNotificationsManager(context()).getForegroundPhotoUploadServiceNotification(1, 2);
        assertFalse(Shadows.shadowOf(reminderTap).isCanceled());

        goOffline();
        // The next fix is due after the fine interval.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Shadows.shadowOf(manager).simulateLocation(fix(40.6, -74.3));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Offline, no ping is added; the fix goes to the location table instead.
        assertEquals(1, server.pings().size());
        assertEquals("40.6", DatabaseUtils.stringForQuery(((DrayApplication) context()).getDrayDbHelper()
                .getReadableDatabase(), "SELECT latitude FROM location", null));
        service.destroy();
    }

    @Test
    public void stoppedUpdatesStayStoppedWhenTheLastLocationIsSent() throws Exception {
        signIn(DRIVER_ID);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Queues a FINE start, which the next line runs as a service.
        LocationService.startFineLocationUpdates(context());
        ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Stop first, then destroy, as the app would.
        LocationService.stopLocationUpdates(context());
        tracking.destroy();
        // The stopped service lets go of its location client.
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(tracking.get(), "mGoogleApiClient").isConnected());

        LocationService.sendLastKnownLocation(context());
        Robolectric.buildService(LocationService.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pings().size() == 1;
            }
        });
        // A new fix is not tracked: the updates were stopped.
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(fix(40.52, -74.41));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Gives any background send half a second to happen before checking that the count stays
        // at 1.
        Thread.sleep(500);
        assertEquals(1, server.pings().size());
    }

    /**
     * Builds a GPS fix stamped with the current wall time and elapsed realtime, so it counts as
     * fresh.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}

// Stand-in for Play services' fused location provider (a host app on the device): requests go to
// android.location.LocationManager, so locations it reports reach the app's listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mRegistrations =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location of any provider, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Asking again with the same listener replaces its earlier request. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                   final LocationListener listener) {
        // Play services returns a PendingResult for this request; this stub returns nothing and
        // registers the listener at once.
        LocationManager manager = getLocationManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Only the interval is passed on, so the request's fastest interval has no effect here,
        // unlike Play services; updates always arrive on the main looper, while the real call
        // delivers them on the calling thread's looper.
        manager.requestLocationUpdates(chooseProvider(manager, request), request.getInterval(), 0f,
                forwarder, Looper.getMainLooper());
        mRegistrations.put(listener, forwarder);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = getLocationManager(client);
        android.location.LocationListener forwarder = mRegistrations.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }

    /** GPS for high accuracy, the network otherwise; any enabled provider when that one is off. */
    private static String chooseProvider(LocationManager manager, LocationRequest request) {
        String wanted = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (manager.getAllProviders().contains(wanted) && manager.isProviderEnabled(wanted)) {
            return wanted;
        }
        List<String> enabled = manager.getProviders(true);
        for (String provider : enabled) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return provider;
            }
        }
        return enabled.isEmpty() ? wanted : enabled.get(0);
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

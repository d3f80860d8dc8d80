/*
 * A started, sticky service that tracks the device through the fused location API at one of two
 * rates. Static helpers send start, stop and send-last-location intents. onStartCommand records
 * the requested mode, and because the client connects asynchronously from onCreate, onConnected
 * replays that mode and any pending send. Each fix is broadcast locally, checked against the
 * cached load for reminder notifications and cached in preferences. It is then either pinged to
 * the server or, when offline, inserted into the location table that OfflineDataUploadService
 * drains.
 */
package proj.dray.com.dray.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.main.DrayApplication;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.util.DrayConstants;
import proj.dray.com.dray.util.DrayDbHelper;
import proj.dray.com.dray.util.DrayNotificationsManager;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.NetworkRequestManager;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final String LOCATION_CHANGED_BROADCAST = "";
    public static final String LOCATION_CHANGED_BROADCAST_LOCATION = "";

    /**
     * Used only by the coarse request: 60000 ms gives a one-minute interval and 30000 ms as the
     * fastest.
     */
    private static final int MINUTE_IN_MILLIS = 60000;
    private static final String PARAM_LOCATION_MODE = "location_mode";
    private static final String ACTION_START_LOCATION_REQUEST = "start_request";
    private static final String ACTION_STOP_LOCATION_REQUEST = "stop_request";
    private static final String ACTION_SEND_LAST_LOCATION_REQUEST = "send_last_location";

    /**
     * Static, so it is shared by every instance; set in onConnected, cleared on suspension and in
     * onDestroy, and checked by both start handlers before requesting updates.
     */
    private static boolean isConnected = false;

    private DrayNotificationsManager mNotificationsManager;
    /**
     * Built and connected in onCreate, disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private String mLastUpdateTime;
    /**
     * Static so the requested mode is still known when onConnected runs after the start request
     * that set it. It is cleared in onDestroy, so a later start does not bring back stopped updates.
     */
    private static LocationMode mLocationMode;
    private NetworkRequestManager mRequestManager;
    // Handles sending result broadcasts of location changes
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Parses the cached load JSON for reminder checks; pretty printing only affects output, not
     * parsing.
     */
    private Gson mGson;

    private DrayDbHelper mDrayDbHelper;
    // A send-last-location request that came before the client connected; onConnected serves it.
    private boolean mSendLastLocationPending;

    /**
     * Last coordinates seen from a fix or from getLastLocation; sendLastKnownLocation sends these
     * even when no fresh location is available, so they may hold an earlier position.
     */
    private static double sLastKnownLatitude;
    private static double sLastKnownLongitude;

    public enum LocationMode {
        FINE,
        COARSE
    }

    /**
     * Does nothing without location permission; otherwise starts the service, or hands the intent
     * to the running instance's onStartCommand, with FINE as a serializable extra.
     */
    public static void startFineLocationUpdates(Context context) {
        if (DrayUtils.checkLocationPermission(context)) {
            Intent intent = new Intent(context, LocationService.class);
            intent.setAction(ACTION_START_LOCATION_REQUEST);
            intent.putExtra(PARAM_LOCATION_MODE, LocationMode.FINE);
            context.startService(intent);
        }
    }

    /**
     * Same as the fine starter but with COARSE; a later call replaces the earlier mode.
     */
    public static void startCoarseLocationUpdates(Context context) {
        if (DrayUtils.checkLocationPermission(context)) {
            Intent intent = new Intent(context, LocationService.class);
            intent.setAction(ACTION_START_LOCATION_REQUEST);
            intent.putExtra(PARAM_LOCATION_MODE, LocationMode.COARSE);
            context.startService(intent);
        }
    }

    /**
     * stopService ends the service regardless of the action, and onStartCommand never sees this
     * intent; onDestroy removes the updates and clears the mode.
     */
    public static void stopLocationUpdates(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_STOP_LOCATION_REQUEST);
        context.stopService(intent);
    }

    /**
     * Starts the service if needed; the ping goes out at once when the client is connected,
     * otherwise onConnected sends it.
     */
    public static void sendLastKnownLocation(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_SEND_LAST_LOCATION_REQUEST);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // connect() returns before the connection exists, so start requests handled before
        // onConnected find isConnected false and depend on onConnected to apply the stored mode.
        buildGoogleApiClient();
        mGoogleApiClient.connect();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mRequestManager = new NetworkRequestManager(this);

        // The database helper is shared through the application object rather than created per
        // service.
        mDrayDbHelper = ((DrayApplication) getApplicationContext()).getDrayDbHelper();
        mGson = new GsonBuilder().setPrettyPrinting().create();
        mNotificationsManager = new DrayNotificationsManager(this);
    }

    @Override
    public void onDestroy() {
        // removeLocationUpdates needs a connected client, hence the flag check before calling it.
        if (isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        isConnected = false;
        mLocationMode = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("DrayDebug", "Location service connected");
        isConnected = true;
        // getLastLocation may return null when the provider has no fix yet; mLastLocation then
        // stays null until onLocationChanged sets it.
        if (DrayUtils.checkLocationPermission(this)) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        // Applies a mode stored by onStartCommand before the connection completed, when the start
        // handlers had no effect.
        if (mLocationMode != null) {
            if (mLocationMode == LocationMode.FINE) {
                handleStartFineLocationUpdates();
            } else if (mLocationMode == LocationMode.COARSE) {
                handleStartCoarseLocationUpdates();
            }
        }

        if (mSendLastLocationPending) {
            // The flag is cleared before sending so the same request is not served twice.
            mSendLastLocationPending = false;
            sendLastKnownLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("DrayDebug", "Location service disconnected");
        // Until onConnected runs again, start requests only store the mode.
        isConnected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        sLastKnownLatitude = location.getLatitude();
        sLastKnownLongitude = location.getLongitude();

        Log.d("DrayDebug", "New Location, lat: " + mLastLocation.getLatitude() +
                            ", long: " + mLastLocation.getLongitude());

        // Broadcast and reminder checks run first, then the preference cache, then the server ping
        // or database insert.
        sendLocationUpdate(location);
        maybeShowLocationBasedNotification(location);

        SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        /*
         * Cache the latest location in the preferences.
         */
        editor.putFloat("cached_latitude", (float) location.getLatitude());
        // Stored as floats, so about seven significant digits survive; for example, 37.4219983
        // reads back as roughly 37.421997.
        editor.putFloat("cached_longitude", (float) location.getLongitude());
        editor.apply();

        try {
            // Online fixes are pinged right away; offline fixes go to the location table, which
            // OfflineDataUploadService uploads oldest _id first once the network returns.
            if (DrayUtils.isOnline(getApplicationContext())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", prefs.getString("driver_id", ""));
                jsonObject.put("lat", Double.toString(location.getLatitude()));
                jsonObject.put("lon", Double.toString(location.getLongitude()));
                jsonObject.put("dvc", prefs.getString("gcm_token", ""));
                // The month is written as an abbreviated name in the device's default locale, and
                // the zone is set to GMT so the stamp does not depend on the device zone.
                SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                jsonObject.put("rts", dateFormatGmt.format(new Date()));
                mRequestManager.pingLocationRequest(jsonObject,
                        new PingLocationListener(), new PingLocationErrorListener());
            } else {
                SQLiteDatabase db = mDrayDbHelper.getWritableDatabase();
                SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                ContentValues values = new ContentValues();
                values.put("latitude", Double.toString(location.getLatitude()));
                values.put("longitude", Double.toString(location.getLongitude()));
                values.put("timestamp", dateFormatGmt.format(new Date()));
                // Latitude and longitude are stored as strings, which OfflineDataUploadService
                // later sends as they are.
                db.insert("location", "null", values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service; nothing is requested
        // for it here.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_LOCATION_REQUEST.equals(action)) {
                SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
                boolean hasCurrentLoad = prefs.getBoolean("has_current_load", false);
                // The service runs in the foreground only while a load is active, which makes the
                // system less likely to kill it during a trip; otherwise any earlier foreground
                // notification is removed.
                if (hasCurrentLoad) {
                    startForeground(DrayNotificationsManager.NOTIF_ID_FOREGROUND_LOCATION_SERVICE,
                            mNotificationsManager.getForegroundLocationServiceNotification());
                } else {
                    stopForeground(true);
                }
                // Overwrites the static mode; if the client is not connected yet, the handler
                // below does nothing and onConnected applies this mode later.
                mLocationMode = (LocationMode) intent.getSerializableExtra(PARAM_LOCATION_MODE);
                if (mLocationMode == LocationMode.FINE) {
                    handleStartFineLocationUpdates();
                } else if (mLocationMode == LocationMode.COARSE) {
                    handleStartCoarseLocationUpdates();
                }
            } else if (ACTION_SEND_LAST_LOCATION_REQUEST.equals(action)) {
               if (mGoogleApiClient.isConnected()) {
                   sendLastKnownLocation();
               } else {
                   // Deferred because getLastLocation needs a connected client.
                   mSendLastLocationPending = true;
               }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this service for connection and failure callbacks and adds only the location
        // API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Serves explicit send requests with no offline fallback. It refreshes the static coordinates
     * when getLastLocation returns a location. Unlike onLocationChanged, it sends them as numbers,
     * with rts as epoch milliseconds rather than a formatted date.
     */
    private void sendLastKnownLocation() {
        if (DrayUtils.checkLocationPermission(this)) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);

            if (lastLocation != null) {
                sLastKnownLatitude = lastLocation.getLatitude();
                sLastKnownLongitude = lastLocation.getLongitude();
            }

            SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", prefs.getString("driver_id", ""));
                jsonObject.put("lat", sLastKnownLatitude);
                jsonObject.put("lon", sLastKnownLongitude);
                jsonObject.put("dvc", prefs.getString("gcm_token", ""));
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                // getTimeInMillis is epoch milliseconds, so the GMT zone does not change the value
                // sent.
                long time = cal.getTimeInMillis();
                jsonObject.put("rts", Long.toString(time));
                mRequestManager.pingLocationRequest(jsonObject,
                        new PingLocationListener(), new PingLocationErrorListener());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleStartFineLocationUpdates() {
        // Requesting again with the same listener replaces the earlier request, so switching from
        // coarse to fine does not stack two requests.
        if (isConnected && DrayUtils.checkLocationPermission(this)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    getFineLocationRequest(), this);
        }
    }

    private void handleStartCoarseLocationUpdates() {
        if (isConnected && DrayUtils.checkLocationPermission(this)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    getCoarseLocationRequest(), this);
        }
    }

    /**
     * Sends a broadcast intent with the newly collected location data.
     * @param location The new location
     */
    private void sendLocationUpdate(@NonNull Location location) {
        Intent locationUpdateIntent = new Intent(LOCATION_CHANGED_BROADCAST);
        locationUpdateIntent.putExtra(LOCATION_CHANGED_BROADCAST_LOCATION, location);
        mLocalBroadcastManager.sendBroadcast(locationUpdateIntent);
    }

    private LocationRequest getFineLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Fine mode: updates about every 30 s, never faster than every 10 s, at high-accuracy
        // priority.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(10 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private LocationRequest getCoarseLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Coarse mode: updates about every 60 s, never faster than every 30 s, at balanced power
        // priority.
        locationRequest.setInterval(MINUTE_IN_MILLIS);
        locationRequest.setFastestInterval(MINUTE_IN_MILLIS / 2);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }

    /**
     * Uses the cached load in preferences and does nothing without an active load. If the next
     * action has an arrival but no departure, type 1 shows the end-pick reminder and type 2 the
     * end-drop reminder, and the method returns before any distance check. Otherwise, a start
     * reminder is shown when the fix lies closer than DISTANCE_FROM_LOAD_ACTION metres to the
     * action's coordinates.
     */
    private void maybeShowLocationBasedNotification(Location currentLocation) {
        SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
        boolean hasCurrentLoad = prefs.getBoolean("has_current_load", false);
        if (hasCurrentLoad && prefs.contains("cached_load")) {
            String loadString = prefs.getString("cached_load", null);
            Load cachedLoad = mGson.fromJson(loadString, Load.class);

            LoadAction nextAction = cachedLoad.getNext_load_action();

            if (nextAction != null) {
                if (nextAction.getArrival_at() != null &&
                        nextAction.getDeparture_at() == null) {
                    // Other types fall through to the distance check below.
                    if (nextAction.getType() == 1) {
                        mNotificationsManager.showEndPickReminderNotification(currentLocation,
                                loadString);
                        return;
                    } else if (nextAction.getType() == 2) {
                        mNotificationsManager.showEndDropReminderNotification(currentLocation,
                                loadString);
                        return;
                    }
                }

                if (currentLocation != null) {
                    // Serves only as the target point for distanceTo, which returns metres.
                    Location nextLocation = new Location("");
                    nextLocation.setLatitude(nextAction.getLatitude());
                    nextLocation.setLongitude(nextAction.getLongitude());

                    // Runs on every fix, so the start reminder is shown again for each fix that is
                    // still within range.
                    if (currentLocation.distanceTo(nextLocation) < DrayConstants.DISTANCE_FROM_LOAD_ACTION) {
                        if (nextAction.getType() == 1) {
                            mNotificationsManager.showStartPickReminderNotification();
                        } else if (nextAction.getType() == 2) {
                            mNotificationsManager.showStartDropReminderNotification();
                        }
                    }
                }
            }
        }
    }

    /**
     * Failures are only logged; an online fix whose ping fails is not written to the offline
     * table.
     */
    private class PingLocationErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("DrayDebug", "PING LOCATION ERROR");
        }
    }

    /**
     * The response body is not used.
     */
    private class PingLocationListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
        }
    }


}

/*
 * An abstract base activity whose onCreate logs each screen to Fabric, Google Analytics and
 * Mixpanel, tagged with the driver id kept in the "general" preferences. It then gives subclasses
 * a pretty-printing Gson, a NetworkRequestManager, a DrayNotificationsManager and the
 * application's shared DrayDbHelper. Subclasses must call super.onCreate before using these
 * protected fields, since they are null until then. onDestroy flushes Mixpanel's queued events
 * before the activity goes away.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.main.DrayApplication;

public abstract class DrayActivity extends AppCompatActivity {

    // Trackers for tracking events across Google Analytics and Mixpanel
    protected Tracker mTracker;

    // GSON
    protected Gson mGson;

    // Requests Queue
    protected NetworkRequestManager mRequestManager;

    // Notification Manager
    protected DrayNotificationsManager mNotificationsManager;

    protected DrayDbHelper mDrayDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because FabricWrapper.setUserMetaData below takes it.
        mGson = new GsonBuilder().setPrettyPrinting().create();

        // Fabric
        FabricWrapper.logContentView(getClass().getCanonicalName(),
                getClass().getSimpleName());
        FabricWrapper.setUserMetaData(this, mGson);
        SharedPreferences sharedPreferences = getSharedPreferences("general", Context.MODE_PRIVATE);
        // Fabric gets the driver id only when one is stored, while Mixpanel below falls back to
        // "None".
        if (sharedPreferences.contains("driver_id")) {
            String driverId = sharedPreferences.getString("driver_id", "None");
            FabricWrapper.logUserInfo(driverId);
        }

        // Google Analytics
        DrayApplication application = ((DrayApplication)getApplication());
        // The cast needs the manifest's application class to be DrayApplication.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Mixpanel
        MixpanelAPI mixpanel = application.getMixpanelInstance();
        try {
            JSONObject properties = new JSONObject();
            String driverId = sharedPreferences.getString("driver_id", "None");
            properties.put("Driver ID", driverId);
            // Super properties attach the driver id to every later Mixpanel event, not only to the
            // screen event tracked next.
            mixpanel.registerSuperProperties(properties);
            mixpanel.track(this.getClass().getSimpleName(), properties);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // Network Requests
        mRequestManager = new NetworkRequestManager(this);

        // Notifications Manager
        mNotificationsManager = new DrayNotificationsManager(this);

        // Local database
        mDrayDbHelper = ((DrayApplication)getApplicationContext()).getDrayDbHelper();
    }

    // Called when activity is fully exiting
    @Override
    protected void onDestroy() {
        ((DrayApplication)getApplication()).getMixpanelInstance().flush();
        // Queued events are flushed before super.onDestroy tears the activity down.
        super.onDestroy();

    }
}

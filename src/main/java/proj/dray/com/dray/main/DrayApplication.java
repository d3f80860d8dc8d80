/*
 * Sets up process-wide services once at start-up and hands out shared analytics and database
 * objects. onCreate starts crash reporting, points four system typeface names at one font file,
 * builds the database helper and the network request manager, and initialises Flurry, Joda-Time
 * and Intercom. The getters are synchronized; the Google Analytics tracker is created on first
 * request and then reused.
 */
package proj.dray.com.dray.main;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayDbHelper;
import proj.dray.com.dray.util.FontsOverride;
import proj.dray.com.dray.util.IntercomWrapper;
import proj.dray.com.dray.util.NetworkRequestManager;

/**
 * Extending MultiDexApplication enables multidex loading for apps whose code spans more than one
 * dex file.
 */
public class DrayApplication extends MultiDexApplication {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    private Tracker mTracker;
    private DrayDbHelper mDbHelper;
    private NetworkRequestManager mRequestManager;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // The same font file is passed for all four typeface names, so each of them renders with
        // it.
        FontsOverride.setDefaultFont(this, "DEFAULT", "MuseoSans-300.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "MuseoSans-300.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "MuseoSans-300.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "MuseoSans-300.otf");
        mDbHelper = new DrayDbHelper(getApplicationContext());
        FlurryAgent.init(this, FLURRY_API_KEY);
        mRequestManager = new NetworkRequestManager(this);
        JodaTimeAndroid.init(this);
        IntercomWrapper.initialize(this);
    }

    /**
     * synchronized keeps two threads from each creating their own tracker; after the first call,
     * the cached one is returned.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            mTracker = ga.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * Returns the helper built in onCreate.
     */
    public synchronized DrayDbHelper getDrayDbHelper() {
        return mDbHelper;
    }

    public synchronized MixpanelAPI getMixpanelInstance() {
        // Looks up the Mixpanel instance for the token resource on every call instead of keeping
        // it in a field.
        return MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
    }
}

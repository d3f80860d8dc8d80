/*
 * Decides where the app goes at launch. A launch intent carrying a "type" extra is handed to
 * DrayNotificationHandler, and the splash closes. Otherwise the user counts as logged in only when
 * "auth_token", "driver_id" and "driver_info" are all in the "general" preferences; logged-in
 * users are registered with IntercomWrapper and then routed by connectivity. Online, a version
 * check runs first: an accepted version, or a failed check, leads to a current-load request that
 * opens MainActivity with the load JSON or, on error, with no load, while a rejected version opens
 * UpdateVersionActivity. Offline users go to MainActivity with the cached load after a delay, or
 * at once without one. Users who are not logged in reach signup after the same delay.
 */
package proj.dray.com.dray.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Driver;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.signup.SignupActivity;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayNotificationHandler;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.IntercomWrapper;

public class SplashActivity extends DrayActivity {

    /**
     * The 3000 ms wait applies only to the paths that do not wait on the network, namely offline
     * with a cached load and not logged in.
     */
    private static final int SPLASH_DELAY_MILLIS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A "type" extra marks a launch from a push notification, which skips the login and
        // version checks below.
        if(getIntent() != null && getIntent().hasExtra("type")) {
            // coming from a push notification. Launch correct intent
            DrayNotificationHandler handler = new DrayNotificationHandler(this);
            handler.launchNotificationIntent(getIntent().getExtras());

            // Finishing removes the splash screen from the back stack once the notification target
            // has been launched.
            finish();
        } else {

            final SharedPreferences prefs = getSharedPreferences(
                    "general", Context.MODE_PRIVATE);

            // All three keys must be present. Logout in ProfileFragment removes exactly these
            // three, which sends the next launch to signup.
            boolean isLoggedInAndRegistered =
                    prefs.contains("auth_token") &&
                    prefs.contains("driver_id") &&
                    prefs.contains("driver_info");

            if (isLoggedInAndRegistered) {
                String driverString = prefs.getString("driver_info", "");
                Driver driver = mGson.fromJson(driverString, Driver.class);

                // An empty string is passed to IntercomWrapper when no push token has been stored.
                String gcmRegistrationId = prefs.getString("gcm_token", "");
                String fullName = driver.getUser().getFirst_name() + " " + driver.getUser().getLast_name();

                IntercomWrapper.registerIdentifiedUser(Integer.toString(driver.getUser().getId()), gcmRegistrationId, fullName);

                // Connectivity decides between fresh server data and the load cached in
                // preferences.
                if(DrayUtils.isOnline(SplashActivity.this)) {
                    mRequestManager.getVersionCheck(new VersionCheckResponseListener(), new VersionCheckErrorListener());
                } else {
                    // Both keys must exist, and only the presence of "has_current_load" is
                    // checked, never its value.
                    if (prefs.contains("has_current_load") &&
                            prefs.contains("cached_load")) {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String loadString = prefs.getString("cached_load", null);
                                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                mainIntent.putExtra("load_from_intent", loadString);
                                // The launch intent's extras and data are copied on, so
                                // MainActivity still sees what the splash was started with.
                                mainIntent.putExtras(getIntent());
                                if(getIntent() != null) {
                                    mainIntent.setData(getIntent().getData());
                                }
                                startActivity(mainIntent);
                                finish();
                            }
                        }, SPLASH_DELAY_MILLIS);
                    } else {
                        // Without a stored load, MainActivity starts with none, as on the load
                        // error path.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
                        Intent signupIntent = new Intent(SplashActivity.this, SignupActivity.class);
                        startActivity(signupIntent);
                        finish();
                    }
                }, SPLASH_DELAY_MILLIS);
            }
        }
    }

    private class VersionCheckResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {

                // The "min" field from the response is handed to DrayUtils.isValidAppVersion,
                // which decides whether this build may continue.
                String requiredVersionCode = response.getString("min");

                if(DrayUtils.isValidAppVersion(SplashActivity.this, requiredVersionCode)) {
                    // The user has a valid version. Carry on.
                    mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
                } else {
                    Intent updateVersionIntent = new Intent(SplashActivity.this, UpdateVersionActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK starts the update screen in a new task before the
                    // splash finishes.
                    updateVersionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(updateVersionIntent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class VersionCheckErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // A failed version check does not block the user, who continues exactly as with an
            // accepted version.
            mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
        }
    }

    private class GetLoadListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Load load = mGson.fromJson(response.toString(), Load.class);

            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            // The load goes through Gson and back to a JSON string, so MainActivity receives it
            // under the same extra key as the offline cached path.
            mainIntent.putExtra("load_from_intent", mGson.toJson(load, Load.class));
            mainIntent.putExtras(getIntent());
            if(getIntent() != null) {
                mainIntent.setData(getIntent().getData());
            }
            startActivity(mainIntent);
            finish();

        }
    }

    private class GetLoadErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // On error MainActivity starts with no load extra and without the launch intent's
            // extras or data.
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }
}

package proj.dray.com.dray.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;

import proj.dray.com.dray.models.Driver;

/**
 * Class for Fabric analytics.
 */

public class FabricWrapper {
    // Constants
    private static final String FABRIC_HAS_CURRENT_LOAD_KEY = "has_current_load";

    // Call upon a user logging in
    public static void logLogin(String driverId) {
        // The driver id is attached as a custom attribute on the login event.
        Answers.getInstance().logLogin(new LoginEvent()
                .putCustomAttribute("driverId", driverId));
    }

    // Call to monitor when user views information
    public static void logContentView(String contentId, String contentName) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId(contentId)
                .putContentName(contentName));
    }

    // Log the driver's id as a custom event
    public static void logUserInfo(String driverId) {
        // The id is part of the event name, so each driver produces a separately named event.
        Answers.getInstance().logCustom(new CustomEvent("Driver ID: " + driverId));
    }

    // Call to log an exception to fabric
    public static void logException(Exception e) {
        Crashlytics.logException(e);
    }

    // Aggregate user information that will be useful during a crash scenario
    public static void setUserMetaData(Context context, Gson gson) {
        // Each setter reads preferences on its own, so their order does not matter.
        setUserIdentifier(context);
        setHasCurrentLoad(context);
        setUserEmail(context, gson);
        setUserName(context, gson);
    }

    // Attach user id to crashlytics instance
    public static void setUserIdentifier(Context context) {
        // Get user id from shared preferences
        SharedPreferences sp = context.getSharedPreferences("general",
                context.MODE_PRIVATE);

        // The fallback string means an identifier is always set, even before login.
        String driverId = sp.getString(
                "driver_id", "No driver ID");

        Crashlytics.setUserIdentifier(driverId);
    }

    // Attach user name to crashlytics instance
    public static void setUserName(Context context, Gson gson) {
        // Get driver info from shared preferences
        SharedPreferences sp = context.getSharedPreferences("general",
                context.MODE_PRIVATE);

        String driverInfo = sp.getString("driver_info", "");

        // The empty default stands for "no driver saved" and skips parsing.
        if (!driverInfo.isEmpty()) {
            Driver driver = gson.fromJson(driverInfo, Driver.class);

            // Java string concatenation turns a null name part into the text "null".
            String name = driver.getUser().getFirst_name() + " " +
                    driver.getUser().getLast_name();

            Crashlytics.setUserName(name);
        }
    }

    // Attach user email to crashlytics instance
    public static void setUserEmail(Context context, Gson gson) {
        // Get driver info from shared preferences
        SharedPreferences sp = context.getSharedPreferences("general",
                context.MODE_PRIVATE);

        String driverInfo = sp.getString("driver_info", "");

        if (!driverInfo.isEmpty()) {
            Driver driver = gson.fromJson(driverInfo, Driver.class);

            String email = driver.getUser().getEmail();

            Crashlytics.setUserEmail(email);
        }
    }

    // Attach whether the user has a current load to crashlytics instance
    public static void setHasCurrentLoad(Context context) {
        // Get the current load flag from shared preferences
        SharedPreferences sp = context.getSharedPreferences("general",
                context.MODE_PRIVATE);

        boolean hasCurrentLoad = sp.getBoolean(
                "has_current_load", false);

        // The key matches the preferences flag that updateLocalLoad clears when a load finishes.
        Crashlytics.setBool(FABRIC_HAS_CURRENT_LOAD_KEY, hasCurrentLoad);
    }
}

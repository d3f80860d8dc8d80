package proj.dray.com.dray.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import proj.dray.com.dray.models.Driver;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;

/**
 * DrayUtils Class
 * Class that contains useful methods to make code in this app more reusable
 */
public class DrayUtils {

    // Check to make sure the app's version code meets the needs of a specific function.
    // It will return true if the current app's version code is greater than or equal to the parameter.
    // Check to ensure any features that use this have a graceful fail.
    public static boolean isValidAppVersion(Context context, String requiredVersionCode) {
        // Starts as true, so a NameNotFoundException leaves the feature enabled rather than
        // blocking it.
        boolean result = true;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Compares the dotted parts as numbers, left to right, a missing part counting as 0,
            // so "1.10" is newer than "1.9.0" and "1.2" equals "1.2.0".
            String[] version = pInfo.versionName.split("\\.");
            String[] requiredVersion = requiredVersionCode.split("\\.");
            for (int i = 0; i < Math.max(version.length, requiredVersion.length); i++) {
                int part = i < version.length ? Integer.parseInt(version[i]) : 0;
                int requiredPart = i < requiredVersion.length ? Integer.parseInt(requiredVersion[i]) : 0;
                if (part != requiredPart) {
                    result = part > requiredPart;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Check with the gson and context of the application if the current user is an owner operator
    public static boolean isUserOwnerOperator(Context context, Gson gson) {
        // Callers must make sure driver_info is stored, as isLoggedIn checks; the JSON is parsed
        // again on every call.
        SharedPreferences sp = context.getSharedPreferences("general", context.MODE_PRIVATE);

        String driverInfo = sp.getString("driver_info", null);
        Driver driver = gson.fromJson(driverInfo, Driver.class);

        return driver.is_owner_operator();
    }

    // Method to check for the location permission
    public static boolean checkLocationPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    // Method to check for the storage permission
    public static boolean checkStoragePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    // Method to check for the camera permission
    public static boolean checkCameraPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    // Item decoration that applies the same margin on every side of each item in a recycler view.
    public static class BorderMarginItemDecoration extends RecyclerView.ItemDecoration {
        private final int mMargin;

        public BorderMarginItemDecoration(int margin) {
            mMargin = margin;
        }

        /**
         * Every side gets the full margin, so two neighbouring items end up twice the margin
         * apart.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mMargin;
            outRect.right = mMargin;
            outRect.left = mMargin;
            outRect.top = mMargin;
        }
    }

    // Convert dp to pixel so items can be positioned more universally
    public static int convertDpToPixel(Context context, int dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 rather than 4.
        float px = dp * (r.getDisplayMetrics().density) + 0.5F;
        return (int) px;
    }

    // Check whether the sensitive data of a load action may be shown, based on the
    // action's state, its scheduled time and the current location
    public static boolean maybeShowSensitiveData(LoadAction loadAction, Location currentLocation) {
        boolean result = true;
        // Stored times have no zone suffix and no fraction and are read as UTC. SimpleDateFormat
        // keeps state, so a new one is built on each call.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // An action that has already been arrived at always shows its data
        if (loadAction == null || loadAction.getArrival_at() == null) {
            // A null action, or an unarrived action with no scheduled time, ends in the else
            // branch and returns false.
            if (loadAction != null && loadAction.getDatetime_utc() != null &&
                    loadAction.getArrival_at() == null) {
                Date nextActionDate = new Date();
                DateTime jodaNextActionDate;
                DateTime now;

                // Parse the next action's date into a date we can compare to the current time
                try {
                    nextActionDate = dateFormat.parse(loadAction.getDatetime_utc());
                    jodaNextActionDate = new DateTime(nextActionDate);
                    now = new DateTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A scheduled time that cannot be parsed hides the data.
                    return false;
                }

                if (currentLocation != null) {
                    // Let's see if we're close to display the shipper data.
                    Location nextLocation = new Location("");
                    nextLocation.setLatitude(loadAction.getLatitude());
                    nextLocation.setLongitude(loadAction.getLongitude());

                    // distanceTo works in meters, matching DISTANCE_FROM_LOAD_ACTION below.
                    float distance = currentLocation.distanceTo(nextLocation);
                    Log.d("DrayDebug", "latitude: " + currentLocation.getLatitude() + ", " +
                            "longitude: " + currentLocation.getLongitude() + ", distance: " +
                            distance);

                    // how far we may be from the action for the shipper info to be visible,
                    // in meters. 8045 meters == 5 miles
                    if (distance < DrayConstants.DISTANCE_FROM_LOAD_ACTION) {
                        // minutesBetween is negative once the scheduled time has passed, so the
                        // 300-minute (5 hour) window also covers late arrivals. Only types 1 and 2
                        // get this early view by proximity.
                        if (Minutes.minutesBetween(now, jodaNextActionDate).isLessThan(
                                Minutes.minutes(300)) &&
                                (loadAction.getType() == 1 || loadAction.getType() == 2)) {
                            return true;
                        }
                    }
                }

                // Check the time to see if we can display shipper data too early
                if (Minutes.minutesBetween(now, jodaNextActionDate).isLessThan(
                        Minutes.minutes(60)) ||
                        now.isAfter(jodaNextActionDate)) {
                    // Without proximity, data shows from 60 minutes before the scheduled time
                    // onward for any type. For example, 45 minutes ahead is shown and 90 minutes
                    // ahead is hidden.
                    result = true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }

        return result;
    }

    // Check on the displayed action banner to see if there is anything to display, based on the
    // current context and the current location
    public static boolean maybeEnableBanner(ActionBannerView actionBannerView,
                                            Load load, Location currentLocation) {
        boolean result = false;
        // A null banner view or load never enables the banner.
        if (actionBannerView != null && load != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            LoadAction nextAction = load.getNext_load_action();

            // Check if the load action's status is between start & end or from start to end
            if (nextAction != null && nextAction.getArrival_at() != null
                    && nextAction.getDeparture_at() == null) {
                // Arrived but not yet departed means the action is in progress, so the banner
                // offers the end step. Other types fall to the next check, which needs arrival to
                // be null, so they return false.
                if (nextAction.getType() == 1) {
                    actionBannerView.setActionType(LoadActionType.END_PICK);
                    actionBannerView.setLoad(load);
                    return true;
                } else if (nextAction.getType() == 2) {
                    actionBannerView.setActionType(LoadActionType.END_DROP);
                    actionBannerView.setLoad(load);
                    return true;
                }
            }

            // Check if the next load action's status is start to start
            if (nextAction != null && nextAction.getDatetime_utc() != null &&
                    nextAction.getArrival_at() == null) {
                Date nextActionDate = new Date();
                DateTime jodaNextActionDate;
                DateTime now;

                // Parse the next action's date into a date we can compare to the current time
                try {
                    nextActionDate = dateFormat.parse(nextAction.getDatetime_utc());
                    jodaNextActionDate = new DateTime(nextActionDate);
                    now = new DateTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }


                if (currentLocation != null) {
                    // Let's see if we're close to display the start banner.
                    Location nextLocation = new Location("");
                    nextLocation.setLatitude(nextAction.getLatitude());
                    nextLocation.setLongitude(nextAction.getLongitude());

                    float distance = currentLocation.distanceTo(nextLocation);
                    Log.d("DrayDebug", "latitude: " + currentLocation.getLatitude() + ", " +
                            "longitude: " + currentLocation.getLongitude() + ", distance: " +
                            distance);

                    // how far we may be from the action for the start banner to be visible,
                    // in meters. 8045 meters == 5 miles
                    if (distance < DrayConstants.DISTANCE_FROM_LOAD_ACTION) {
                        // Within 5 miles, the start banner is offered up to 300 minutes early, and
                        // also after the scheduled time because minutesBetween turns negative.
                        if (Minutes.minutesBetween(now, jodaNextActionDate).isLessThan(
                                Minutes.minutes(300))) {
                            if (nextAction.getType() == 1) {
                                actionBannerView.setActionType(LoadActionType.START_PICK);
                                actionBannerView.setLoad(load);
                                return true;
                            } else if (nextAction.getType() == 2) {
                                actionBannerView.setActionType(LoadActionType.START_DROP);
                                actionBannerView.setLoad(load);
                                return true;
                            }
                        }
                    }
                }

                // Check the time of the next action to see if we can display an action banner and
                // and if so what action type.
                if (!(Minutes.minutesBetween(now, jodaNextActionDate).isLessThan(
                        Minutes.minutes(60)) ||
                        now.isAfter(jodaNextActionDate))) {
                    // More than 60 minutes ahead and not close enough means no banner.
                    return false;
                }

                // The time has passed for the next action, set the banner
                if (nextAction.getType() == 1) {
                    // Reached when the action is within 60 minutes or overdue, whatever the
                    // distance.
                    actionBannerView.setActionType(LoadActionType.START_PICK);
                    actionBannerView.setLoad(load);
                    return true;
                } else if (nextAction.getType() == 2) {
                    actionBannerView.setActionType(LoadActionType.START_DROP);
                    actionBannerView.setLoad(load);
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        // Reached only when a type other than 1 or 2 passes the time check, so the banner stays
        // off.
        return result;
    }

    // Enum to show everywhere what each load status is meant to mean in real life.
    public enum LoadStatus {
        /**
         * These integers must match the cases in decipherLoadStatus; updateLocalLoad writes value
         * back into the load.
         */
        ACCEPTED("Accepted", 1),
        STARTED("Started", 2),
        COMPLETED_NEEDS_DOCUMENTS("Needs Documents", 3),
        COMPLETED("Completed", 4),
        CANCELED("Canceled", 5),
        /**
         * -1 is a real status. 0 is also the fallback for every unknown code.
         */
        EXCEPTION("Exception", -1),
        INVALID("Invalid", 0);

        private final int value;
        private final String name;

        LoadStatus(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Method that takes in an int and returns a load status in Enum.
    public static LoadStatus decipherLoadStatus(int status) {
        LoadStatus loadStatus;

        // Any code not listed, such as 0 or 6, becomes INVALID.
        switch (status) {
            case 1:
                loadStatus = LoadStatus.ACCEPTED;
                break;
            case 2:
                loadStatus = LoadStatus.STARTED;
                break;
            case 3:
                loadStatus = LoadStatus.COMPLETED_NEEDS_DOCUMENTS;
                break;
            case 4:
                loadStatus = LoadStatus.COMPLETED;
                break;
            case 5:
                loadStatus = LoadStatus.CANCELED;
                break;
            case -1:
                loadStatus = LoadStatus.EXCEPTION;
                break;
            default:
                loadStatus = LoadStatus.INVALID;
                break;
        }

        return loadStatus;
    }

    // Enum for trailer type
    public enum TrailerType {
        REEFER("Reefer", 1),
        DRYVAN("Dryvan", 2),
        /**
         * INVALID carries 3, but decipherTrailerType maps 3 through the default branch anyway.
         */
        INVALID("Invalid", 3);

        private final int value;
        private final String name;

        TrailerType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Method to figure out what the trailer type is.
    public static TrailerType decipherTrailerType(int type) {
        TrailerType trailerType;

        switch (type) {
            case 1:
                trailerType = TrailerType.REEFER;
                break;
            case 2:
                trailerType = TrailerType.DRYVAN;
                break;
            default:
                trailerType = TrailerType.INVALID;
                break;
        }

        return trailerType;
    }

    // Enum for trailer size
    public enum TrailerSize {
        FOURTY_FIVE("45'", 1),
        FOURTY_EIGHT("48'", 2),
        FIFTY_THREE("53'", 3),
        /**
         * INVALID carries 4, and 4 reaches it only through the default branch.
         */
        INVALID("Invalid", 4);

        private final int value;
        private final String name;

        TrailerSize(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Get the trailer size from an int
    public static TrailerSize decipherTrailerSize(int size) {
        TrailerSize trailerSize;

        switch (size) {
            case 1:
                trailerSize = TrailerSize.FOURTY_FIVE;
                break;
            case 2:
                trailerSize = TrailerSize.FOURTY_EIGHT;
                break;
            case 3:
                trailerSize = TrailerSize.FIFTY_THREE;
                break;
            default:
                trailerSize = TrailerSize.INVALID;
                break;
        }

        return trailerSize;
    }

    // Enum for temperature kind
    public enum TemperatureKind {
        /**
         * No toString override, so these print as their constant names, unlike the other enums
         * here.
         */
        FROZEN("Frozen", 1),
        PERISHABLE("Perishable", 2),
        PROTECT("Protect", 3);

        private final int value;
        private final String name;

        TemperatureKind(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    // Convert an int to a temperature kind, or null if the int is unknown
    public static TemperatureKind decipherTemperatureKind(int kind) {
        TemperatureKind temperatureKind;

        switch (kind) {
            case 1:
                temperatureKind = TemperatureKind.FROZEN;
                break;
            case 2:
                temperatureKind = TemperatureKind.PERISHABLE;
                break;
            case 3:
                temperatureKind = TemperatureKind.PROTECT;
                break;
            default:
                temperatureKind = null;
                break;
        }

        return temperatureKind;
    }

    // Enum for system status
    public enum SystemStatus {
        /**
         * The constants carry no codes. Codes start at 1, so ordinal() is one less than the code
         * decipherSystemStatus accepts.
         */
        INACTIVE,
        ACTIVE,
        SUSPENDED,
        TERMINATED
    }

    // Get the system status from an int
    public static SystemStatus decipherSystemStatus(int status) {
        SystemStatus systemStatus;

        switch (status) {
            case 1:
                systemStatus = SystemStatus.INACTIVE;
                break;
            case 2:
                systemStatus = SystemStatus.ACTIVE;
                break;
            case 3:
                systemStatus = SystemStatus.SUSPENDED;
                break;
            case 4:
                systemStatus = SystemStatus.TERMINATED;
                break;
            default:
                // Unknown codes fall back to INACTIVE, the same as code 1, so callers cannot tell
                // them apart.
                systemStatus = SystemStatus.INACTIVE;
                break;
        }

        return systemStatus;
    }

    // Helper method that capitalizes the first letter in a string and lowercases the rest
    public static String capitalizeFirstLetter(String original) {
        // An empty string is returned as is; the substring calls below need at least one
        // character.
        if (original.length() == 0)
            return original;
        // For example, "hELLO" becomes "Hello". Case conversion uses the default locale.
        return original.substring(0, 1).toUpperCase() + original.substring(1).toLowerCase();
    }

    // Enum for the type of load action so that it can be used in many different classes and methods
    public enum LoadActionType {
        /**
         * These lowercase strings are what toString returns wherever the type is printed or sent.
         */
        START_PICK("start_pick"),
        END_PICK("end_pick"),
        START_DROP("start_drop"),
        END_DROP("end_drop");

        private final String name;

        LoadActionType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Method that can be used to check that user is able to get a network connection.
    // Uses the current context and returns a true if a user has an internet connection,
    // false if there is no network connection.
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Connected means a link is up; it does not prove a remote host can be reached.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // If NetworkInfo object is not null and is connected, then there's a connection
        return (networkInfo != null && networkInfo.isConnected());
    }

    // Method that can be used to check that user is logged in by checking for a token and driver
    // We need both to be saved for a user to be able to be logged in completely
    public static boolean isLoggedIn(Context context) {
        // Check if token and driver info are present in the shared preferences
        SharedPreferences sp = context.getSharedPreferences("general",
                context.MODE_PRIVATE);

        // Only key presence is checked, so any stored value, even an empty one, counts as logged
        // in.
        if (sp.contains("auth_token") &&
                sp.contains("driver_info")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method is used to convert a URI to a bitmap, downsampled by powers of two
     * while both sides stay at least twice the required size
     *
     * @throws FileNotFoundException
     */
    public static Bitmap decodeUri(Context context, Uri uri, final int requiredSize)
            throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;

        // The stream is opened a second time below because this decode reads through the first
        // one.
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(boundsStream, null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            // Halves while both halves stay at or above requiredSize, which must be positive for
            // the loop to end. For example, 4000x3000 with requiredSize 500 stops at scale 4,
            // about 1000x750, because 750/2 is under 500.
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // scale is always a power of two, so the decoder applies it exactly.
        o2.inSampleSize = scale;

        InputStream bitmapStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, o2);
        try {
            boundsStream.close();
            bitmapStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Method that takes in an image URI and retrieves the path to the image in the user's phone
    public static String getImagePath(Context context, Uri uri) {
        // Set up the projection (we only want the _data of the image)
        String[] sProjection = {MediaStore.Images.ImageColumns.DATA};

        // Define an object that holds accessor variables
        CursorLoader lCursorLoader;

        // Query the content provider with the _data of the selected image
        lCursorLoader = new CursorLoader(context, uri, sProjection, null, null, null);

        // Get a cursor with all of the data from the database
        Cursor lCursor = lCursorLoader.loadInBackground();

        // Get the column index of the _data
        int column_index = lCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        // Let's read the first item in the cursor and spit out the _data of the item.
        lCursor.moveToFirst();

        // Get the string that matches
        String path = lCursor.getString(column_index);
        lCursor.close();
        return path;
    }

    // Method that can check for the rotation of an image and return an int that can be applied
    // to an image so that it is rotated correctly in the application
    public static int getExifOrientation(String filepath) {
        // Returns 0 when the file cannot be read or carries no orientation tag.
        int degree = 0;
        ExifInterface exif = null;

        // Get the image
        try {
            // An IOException leaves exif null, which yields 0.
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Check for the orientation of the image
        if (exif != null) {
            // -1 marks a missing tag and keeps the 0 default.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        // Values are clockwise degrees, as View.setRotation expects in
                        // ImagePreviewActivity.
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                        break;
                }
            }
        }

        // Return the angle to rotate with
        return degree;
    }

    // Update the cached load after a load action has been started or ended
    public static void updateLocalLoad(Context context, Gson gson, LoadActionType updateType) {
        // Same "general" file read by isLoggedIn and FabricWrapper.
        SharedPreferences sp = context.getSharedPreferences("general",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        // Load the previously saved load
        String loadString = sp.getString("cached_load", null);

        // With no cached load, nothing changes.
        if (loadString != null) {
            // Convert the load to create a model object from the shared preferences
            Load load = gson.fromJson(loadString, Load.class);
            // After parsing, next_load_action and the entries of this list are separate objects,
            // so each change is applied to both, matched by order.
            List<LoadAction> loadActionList = load.getOffer().getLoadaction_set();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Same pattern as the parsers above, written in GMT (the same offset as UTC), so these
            // times read back correctly in maybeShowSensitiveData and maybeEnableBanner.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            String gmtTime = dateFormat.format(new Date());

            switch (updateType) {
                case START_PICK:
                case START_DROP:
                    // Only ACCEPTED moves to STARTED; any later status is kept.
                    if (DrayUtils.decipherLoadStatus(load.getStatus()) == LoadStatus.ACCEPTED) {
                        // Update status
                        load.setStatus(LoadStatus.STARTED.value);
                    }

                    // Add arrival time to the next load action
                    load.getNext_load_action().setArrival_at(gmtTime);

                    // Mark that load action as arrived
                    for (LoadAction action : loadActionList) {
                        // Matched by order rather than identity, since the two copies are distinct
                        // objects.
                        if (action.getOrder() == load.getNext_load_action().getOrder()) {
                            action.setArrival_at(gmtTime);
                        }
                    }

                    // Convert this load back to JSON and save it back to shared prefs
                    String newLoadString = gson.toJson(load);
                    spe.putString("cached_load", newLoadString);
                    // apply writes to disk asynchronously; the in-memory preferences change at
                    // once.
                    spe.apply();
                    break;
                // The last action is found by list position, so the list must be non-empty with
                // the final action last.
                case END_PICK:
                case END_DROP:
                    // Mark a load as finished
                    if (load.getNext_load_action().equals(loadActionList.get(loadActionList.size() - 1))) {
                        // Remove the load from storage
                        // Allow the driver to get a new load
                        spe.remove("cached_load");
                        spe.putBoolean("has_current_load", false);
                    }

                    if (load.getNext_load_action().equals(loadActionList.get(loadActionList.size() - 1))) {
                        // Final load drop off.
                        // Add departure time to the current load action
                        for (LoadAction action : loadActionList) {
                            if (action.getOrder() == load.getNext_load_action().getOrder()) {
                                action.setDeparture_at(gmtTime);
                            }
                        }

                        // This load is not serialized again; the cache entry is removed instead.
                        load.getNext_load_action().setDeparture_at(gmtTime);

                        // Set the next action to null
                        load.setNext_load_action(null);

                        // Remove the load from storage
                        // Allow the driver to get a new load
                        spe.remove("cached_load");
                        spe.putBoolean("has_current_load", false);
                        // Commits the removal and the cleared has_current_load flag together.
                        spe.apply();
                    } else {
                        // Not the final drop off. Set previous load action as departed
                        // Add departure time to the current load action
                        load.getNext_load_action().setDeparture_at(gmtTime);

                        // Update next action
                        int departedOrder = load.getNext_load_action().getOrder();
                        for (LoadAction action : loadActionList) {
                            // Compared against the departed action's order, kept before the loop,
                            // so replacing the next action does not move later matches along.
                            if (action.getOrder() == departedOrder + 1) {
                                load.setNext_load_action(action);
                            } else if (action.getOrder() == departedOrder) {
                                action.setDeparture_at(gmtTime);
                            }
                        }

                        // Saves the advanced next action; the load status is left unchanged.
                        newLoadString = gson.toJson(load);
                        spe.putString("cached_load", newLoadString);
                        spe.apply();
                    }

                    break;
                default:
                    break;
            }
        }
    }
}

package proj.dray.com.dray.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import proj.dray.com.dray.R;
import proj.dray.com.dray.main.CheckInActivity;
import proj.dray.com.dray.main.DelayActivity;
import proj.dray.com.dray.main.DetentionStatusActivity;
import proj.dray.com.dray.main.MainActivity;
import proj.dray.com.dray.main.NewLoadActivity;
import proj.dray.com.dray.main.OfferActivity;

/**
 * This class manages all of Dray's local and foreground app notifications.
 */
public class DrayNotificationsManager {
    // Member Variables
    private Context mContext;
    private Gson mGson;
    /**
     * Static, so one flag is shared by every instance and gates all four pick and drop reminders
     * together. Once any reminder is shown, none of the others appears until a cancel method sets
     * it back to true, even if the shown one is for a different stop.
     */
    private static boolean sShouldShowReminder = true;


    // Notification IDs
    public static final int NOTIF_ID_CURR_OFFER = 1;
    public static final int NOTIF_ID_PROCEDURE_REMINDER = 2;
    public static final int NOTIF_ID_PICKUP_START_REMINDER = 3;
    public static final int NOTIF_ID_PICKUP_END_REMINDER = 4;
    public static final int NOTIF_ID_DROP_START_REMINDER = 5;
    public static final int NOTIF_ID_DROP_END_REMINDER = 6;
    public static final int NOTIF_ID_ONGOING_PHOTO_UPLOAD = 7;
    public static final int NOTIF_ID_PHOTO_UPLOAD_SUCCESS = 8;
    public static final int NOTIF_ID_CHECK_IN = 9;
    public static final int NOTIF_ID_CHECK_IN_DELAY = 10;
    public static final int NOTIF_ID_DETENTION_TIME_STATUS_UPDATE = 11; // Not a duplicate notification id, each of the detention related notifications should have a unique id
    public static final int NOTIF_ID_FOREGROUND_LOCATION_SERVICE = 12;

    /**
     * Constructs new Notification Manager with a specific context
     * @param context Context of Notification Manager
     */
    public DrayNotificationsManager(Context context) {
        mContext = context;
        // The same Gson instance is kept for the life of this manager.
        mGson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * Returns a Notification that can be passed into foreground Location service
     * @return Foreground Notification for Location
     */
    public Notification getForegroundLocationServiceNotification() {
        // Low priority, no sound and no vibration keep this persistent status quiet. It is built
        // only; the caller must hand it to a foreground service to show it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Load In Progress")
                .setContentText("Open the Dray app for details")
                .setVibrate(null)
                .setSound(null)
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(false); // Won't dismiss on click, will dismiss on dismiss

        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.putExtra("should_reload", true);

        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        // The extra is only added when a load has been cached. Otherwise MainActivity receives
        // should_reload with no load_from_intent at all.
        if (prefs.contains("cached_load")) {
            String currentLoad = prefs.getString("cached_load", "");
            resultIntent.putExtra("load_from_intent", currentLoad);
        }

        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent that matches this one and issues a
        // fresh one. Matching ignores extras, so this notification's own ID serves as request code:
        // the reminders use 0 with MainActivity, and their intents stay valid.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIF_ID_FOREGROUND_LOCATION_SERVICE, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    /**
     * This is built but not posted. The caller posts it through a foreground service, under
     * NOTIF_ID_ONGOING_PHOTO_UPLOAD.
     */
    public Notification getForegroundPhotoUploadServiceNotification(int progress, int max) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Uploading Documents")
                .setContentText("Uploads in progress. Do not close Dray")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setProgress(max, progress, false)
                .setAutoCancel(false); // Won't dismiss on click, will dismiss on dismiss

        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.putExtra("should_reload", true);

        SharedPreferences prefs = mContext.getSharedPreferences("general", Context.MODE_PRIVATE);
        // The extra is only added when a load has been cached, the same as in the location
        // notification.
        if (prefs.contains("cached_load")) {
            String currentLoad = prefs.getString("cached_load", "");
            resultIntent.putExtra("load_from_intent", currentLoad);
        }

        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIF_ID_ONGOING_PHOTO_UPLOAD, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }


    /**
     * Replaced by updateOngoingPhotoUploadNotification, which posts under the same ID without
     * sound or vibration.
     */
    @Deprecated
    public void showOngoingPhotoUploadNotification(int progress, int max) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Uploading Documents")
                .setContentText("Uploads in progress. Do not close Dray")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setProgress(max, progress, false);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_ONGOING_PHOTO_UPLOAD, mBuilder.build());
    }


    /**
     * Called repeatedly with the current progress. Each call rebuilds the whole notification from
     * scratch.
     */
    public void updateOngoingPhotoUploadNotification(int progress, int max) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Uploading Documents")
                .setContentText("Uploads in progress. Do not close Dray.")
                .setPriority(Notification.PRIORITY_LOW)
                .setVibrate(null)
                .setSound(null)
                .setProgress(max, progress, false);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_ONGOING_PHOTO_UPLOAD, mBuilder.build());

    }

    public void showPhotoUploadCompleteNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Upload Finished")
                .setContentText("Your photos has been successfully uploaded!")
                .setPriority(Notification.PRIORITY_LOW)
                .setVibrate(null)
                .setSound(null);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_PHOTO_UPLOAD_SUCCESS, mBuilder.build());

    }

    /**
     * Shows an alert for a new Load offer, tapping on the notification opens the Load offer page
     * @param quote Quoted price of offer
     * @param uuid - uuid passed to the offer page
     * @param token - token passed to the offer page
     */
    public void showOfferNotification(String quote, String uuid, String token) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Dray")
                .setContentText("You have a new offer for: $" + quote)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true); // Tells notification to dismiss on click

        Intent resultIntent = new Intent(mContext, OfferActivity.class);
        resultIntent.putExtra("uuid", uuid);
        resultIntent.putExtra("token", token);

        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        // OfferActivity reads uuid and token from these extras. FLAG_UPDATE_CURRENT makes a later
        // offer overwrite them in the still-shown notification's intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_CURR_OFFER, mBuilder.build());
    }

    /**
     * Shows a load assignment notification when a driver has a load assigned to them.
     * @param loadId The ID of the load
     */
    public void showLoadAssignmentNotification(String loadId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Dray")
                .setContentText("You have a new load")
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true); // Tells notification to dismiss on click

        Intent resultIntent = new Intent(mContext, NewLoadActivity.class);
        resultIntent.putExtra("id", loadId);

        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        // Only the newest load ID survives here, because the notification ID and the PendingIntent
        // are both reused for each new load.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_CURR_OFFER, mBuilder.build());
    }

    /**
     * Shows a check in notification. Tapping on it opens the CheckInActivity.
     */
    public void showCheckInNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Dray")
                .setContentText("Please check in")
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true); // Tells notification to dismiss on click

        Intent resultIntent = new Intent(mContext, CheckInActivity.class);

        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_CHECK_IN, mBuilder.build());
    }

    /**
     * Shows a delay report notification. Tapping on it opens the DelayActivity for the given load.
     * @param loadId ID of the load to report delays for
     */
    public void showCheckInDelayNotification(String loadId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Dray")
                .setContentText("Please report any delays")
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true); // Tells notification to dismiss on click

        Intent resultIntent = new Intent(mContext, DelayActivity.class);
        resultIntent.putExtra("delay_load_id", loadId);
        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        // Only the newest load ID is kept, since the PendingIntent is updated in place and the
        // notification ID is fixed.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_CHECK_IN_DELAY, mBuilder.build());
    }

    /**
     * Shows a detention status notification, when the user taps on it they will be taken to the detention dialog where they can confirm the correct state
     * @param loadId ID of the load
     * @param loadActionId ID of the load action
     */
    public void showDetentionTimeUpdateNotification(String loadId, String loadActionId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.flat_drive_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                .setContentTitle("Dray")
                .setContentText("Please report detention time status")
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true); // Tells notification to dismiss on click

        Intent resultIntent = new Intent(mContext, DetentionStatusActivity.class);
        resultIntent.putExtra("detention_load_id", loadId);
        resultIntent.putExtra("detention_load_action_id", loadActionId);
        // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        // Both IDs travel together. A later call replaces both, and only the latest detention
        // request is reachable from the notification.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it
        mNotificationManager.notify(NOTIF_ID_DETENTION_TIME_STATUS_UPDATE, mBuilder.build());
    }

    /**
     * Shows a check-in pick reminder, once until the reminders are cancelled. Tapping on it reloads the MainActivity.
     */
    public void showStartPickReminderNotification() {
        // Returns without posting when another reminder is already up, so callers cannot tell
        // whether anything was shown.
        if (sShouldShowReminder) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.flat_drive_icon)
                    .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                    .setContentTitle("Dray")
                    .setContentText("Remember to check in when you arrive at your pick")
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true); // Tells notification to dismiss on click

            Intent resultIntent = new Intent(mContext, MainActivity.class);
            resultIntent.putExtra("should_reload", true);

            // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent keeps its
            // identity but takes these extras. Matching ignores extras, so other MainActivity
            // notifications still shown may open with the latest extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it
            mNotificationManager.notify(NOTIF_ID_PICKUP_START_REMINDER, mBuilder.build());
            // Clearing the shared flag here also blocks the drop and end reminders until a cancel
            // call resets it.
            setShouldShowReminder(false);
        }
    }

    /**
     * Shows a check-in drop reminder, once until the reminders are cancelled. Tapping on it reloads the MainActivity.
     */
    public void showStartDropReminderNotification() {
        if (sShouldShowReminder) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.flat_drive_icon)
                    .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                    .setContentTitle("Dray")
                    .setContentText("Remember to check in when you arrive at your drop")
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true); // Tells notification to dismiss on click

            Intent resultIntent = new Intent(mContext, MainActivity.class);
            resultIntent.putExtra("should_reload", true);

            // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it
            mNotificationManager.notify(NOTIF_ID_DROP_START_REMINDER, mBuilder.build());
            setShouldShowReminder(false);
        }
    }

    /**
     * Shows a check out reminder notification at the pick. Tapping on it opens the MainActivity
     * with the intent extra "should_open_appointment" == true and the given load.
     * @param currentLocation - Unused
     * @param loadString - The JSON Load representation stringified
     */
    public void showEndPickReminderNotification(Location currentLocation, String loadString) {
        // Skipped entirely while any other reminder is active. An end reminder never displaces a
        // visible start reminder.
        if (sShouldShowReminder) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.flat_drive_icon)
                    .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                    .setContentTitle("Dray")
                    .setContentText("Remember to check out before you leave")
                    .setAutoCancel(true) // Tells notification to dismiss on click
                    .setOnlyAlertOnce(true)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            Intent resultIntent = new Intent(mContext, MainActivity.class);
            resultIntent.putExtra("should_reload", true);
            resultIntent.putExtra("should_open_appointment", true);
            resultIntent.putExtra("load_from_intent", loadString);
            // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntent(resultIntent);
            // Same request code and target as the start reminders, so updating here replaces their
            // extras with should_open_appointment and this load string.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it
            mNotificationManager.notify(NOTIF_ID_PICKUP_END_REMINDER, mBuilder.build());
            setShouldShowReminder(false);
        }
    }

    /**
     * Shows a check out reminder notification at the drop during the Delivery Process
     * @param currentLocation - Unused
     * @param loadString - The JSON Load representation stringified
     */
    public void showEndDropReminderNotification(Location currentLocation, String loadString) {
        if (sShouldShowReminder) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.flat_drive_icon)
                    .setColor(ContextCompat.getColor(mContext, R.color.dray_red))
                    .setContentTitle("Dray")
                    .setContentText("Remember to check out before you leave")
                    .setAutoCancel(true) // Tells notification to dismiss on click
                    .setOnlyAlertOnce(true)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            Intent resultIntent = new Intent(mContext, MainActivity.class);
            resultIntent.putExtra("should_reload", true);
            resultIntent.putExtra("should_open_appointment", true);
            resultIntent.putExtra("load_from_intent", loadString);
            // Create a TaskStackBuilder to ensure user goes directly back to home screen when they press the back button
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds the notification and issues it
            mNotificationManager.notify(NOTIF_ID_DROP_END_REMINDER, mBuilder.build());
            setShouldShowReminder(false);
        }
    }


    /**
     * Removes the ongoing photo upload notification if it exists
     */
    public void cancelOngoingPhotoUploadReminder() {
        // Cancelling an ID that is not shown is harmless. This does not touch the upload success
        // notification.
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIF_ID_ONGOING_PHOTO_UPLOAD);
    }

    /**
     * Removes starting reminder if it exists
     */
    public void cancelStartPickReminder() {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIF_ID_PICKUP_START_REMINDER);
        // This resets the shared flag for all reminder kinds, not only the pick start one.
        setShouldShowReminder(true);
    }

    /**
     * Removes starting drop reminder if it exists
     */
    public void cancelStartDropReminder() {
        NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIF_ID_DROP_START_REMINDER);
        setShouldShowReminder(true);
    }

    /**
     * Removes ending reminder if it exists
     */
    public void cancelEndPickReminder() {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIF_ID_PICKUP_END_REMINDER);
        setShouldShowReminder(true);
    }

    /**
     * Removes ending drop reminder if it exists
     */
    public void cancelEndDropReminder() {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIF_ID_DROP_END_REMINDER);
        setShouldShowReminder(true);
    }

    /**
     * Removes all ongoing pick and drop reminders
     */
    public void cancelAllReminders() {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel all reminders
        mNotificationManager.cancel(NOTIF_ID_PICKUP_START_REMINDER);
        mNotificationManager.cancel(NOTIF_ID_DROP_START_REMINDER);
        mNotificationManager.cancel(NOTIF_ID_DROP_END_REMINDER);
        mNotificationManager.cancel(NOTIF_ID_PICKUP_END_REMINDER);
        // This re-enables reminders after clearing every reminder ID, so the next show call of any
        // kind will post.
        setShouldShowReminder(true);
    }

    /**
     * Cancels all Dray notifications.
     */
    public void cancelAllNotifications() {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification posted by the app, but it leaves the reminder flag
        // unchanged. If it was false, reminders stay suppressed until a reminder cancel method
        // runs.
        mNotificationManager.cancelAll();
    }

    /**
     * Public and static, so any caller can suppress or re-enable all reminder kinds at once,
     * independent of what is actually on screen.
     */
    public static void setShouldShowReminder(boolean shouldShowReminder) {
        sShouldShowReminder = shouldShowReminder;
    }
}

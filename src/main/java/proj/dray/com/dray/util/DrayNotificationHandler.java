/*
 * Routes a push payload Bundle by its "type" string. showNotification posts the matching
 * DrayNotificationsManager notification, and launchNotificationIntent opens the matching activity.
 * Type "c" needs no more data, while the other handled types read their ids from a JSON string
 * stored under the bundle's "data" key. Types "cl", "u", "e" and unknown ones do nothing in either
 * method. For "l", showNotification also calls launchNotificationIntent, so a load assignment both
 * posts a notification and opens its screen at once.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.main.CheckInActivity;
import proj.dray.com.dray.main.DelayActivity;
import proj.dray.com.dray.main.DetentionStatusActivity;
import proj.dray.com.dray.main.NewLoadActivity;
import proj.dray.com.dray.main.OfferActivity;

/**
 * Class for displaying generic notifications using DrayNotificationsManager class
 */
public class DrayNotificationHandler {
    /**
     * Used to build every intent and to start activities. Branches other than "l" add no
     * FLAG_ACTIVITY_NEW_TASK, so they need mContext to be an Activity context.
     */
    private Context mContext;
    /**
     * Static, so each new handler replaces the manager for all instances with one built from its
     * own context.
     */
    private static DrayNotificationsManager mNotificationsManager;

    public DrayNotificationHandler(Context context) {
        mNotificationsManager = new DrayNotificationsManager(context);
        mContext = context;
    }

    /**
     * Method for displaying push notifications
     * */
    public void showNotification(Bundle data) {
        // A payload with no type yields "", which matches no case and does nothing.
        String type = data.getString("type", "");
        switch(type) {
            case "c":
                mNotificationsManager.
                        showCheckInNotification();
                break;
            case "cl":
                break;
            case "o":
                try {
                    // "o" takes uuid and quote from the JSON under "data", but takes the token
                    // from the bundle itself. A missing key or bad JSON throws JSONException,
                    // which is printed, and no notification is posted.
                    String dataString = data.getString("data");
                    String token = data.getString("token");
                    JSONObject json = new JSONObject(dataString);
                    String uuid = json.getString("uuid");
                    String quote = json.getString("quote");
                    Log.d("Dray","Message Received from with uuid: " + uuid + "with quote: " + quote);
                    mNotificationsManager.
                            showOfferNotification(quote, uuid, token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "l":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    // For data {"id":"42"}, loadId is "42". A load notification is posted, then
                    // NewLoadActivity opens at once with extra id "42".
                    String loadId = dataJSON.getString("id");
                    mNotificationsManager.showLoadAssignmentNotification(loadId);
                    launchNotificationIntent(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "cd":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    // Delay payloads key the load as "load_id", unlike the "id" key used for "l".
                    String loadId = dataJSON.getString("load_id");
                    mNotificationsManager.
                            showCheckInDelayNotification(loadId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "u":
                break;
            case "e":
                break;
            case "dtu":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    String loadId = dataJSON.getString("load_id");
                    // Both ids must be present; if either is missing, no notification is shown.
                    String loadActionId = dataJSON.getString("load_action_id");
                    mNotificationsManager.
                            showDetentionTimeUpdateNotification(loadId, loadActionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * Uses the same type keys and JSON reads as showNotification, but starts the target activity
     * instead. The ids are passed as intent extras named per target: "uuid" and "token", "id",
     * "delay_load_id", and "detention_load_id" with "detention_load_action_id".
     */
    public void launchNotificationIntent(Bundle data) {
        String type = data.getString("type", "");
        Intent intent;
        Intent delayIntent;
        switch(type) {
            case "c":
                intent = new Intent(mContext, CheckInActivity.class);
                mContext.startActivity(intent);
                break;
            case "cl":
                break;
            case "o":
                try {
                    String dataString = data.getString("data");
                    String token = data.getString("token");
                    JSONObject dataJSON = new JSONObject(dataString);
                    String uuid = dataJSON.getString("uuid");
                    // The quote is discarded, but reading it means a payload without "quote"
                    // throws here and opens nothing, as in showNotification.
                    dataJSON.getString("quote");
                    intent = new Intent(mContext,OfferActivity.class);
                    intent.putExtra("uuid",uuid);
                    intent.putExtra("token",token);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "l":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    String loadId = dataJSON.getString("id");
                    intent = new Intent(mContext,NewLoadActivity.class);
                    intent.putExtra("id", loadId);
                    // NEW_TASK lets this start succeed even when mContext is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "cd":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    String loadId = dataJSON.getString("load_id");
                    delayIntent = new Intent(mContext, DelayActivity.class);
                    delayIntent.putExtra("delay_load_id",loadId);
                    mContext.startActivity(delayIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "u":
                break;
            case "e":
                break;
            case "dtu":
                try {
                    String dataString = data.getString("data");
                    JSONObject dataJSON = new JSONObject(dataString);
                    String loadId = dataJSON.getString("load_id");
                    String loadActionId = dataJSON.getString("load_action_id");
                    intent = new Intent(mContext, DetentionStatusActivity.class);
                    intent.putExtra("detention_load_id", loadId);
                    intent.putExtra("detention_load_action_id", loadActionId);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }
}

/*
 * Uploads data queued while offline, one table per action. Load-action rows become arrival or
 * departure updates, location rows become location pings, and BOL document rows are handed to
 * PhotoUploadService. The static starters send an action intent that onHandleIntent dispatches on
 * the worker thread. Later steps continue from request and broadcast callbacks, using the database
 * handles opened in onCreate. A failed request leaves its row in place, so the next start retries
 * it.
 */
package proj.dray.com.dray.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.main.DrayApplication;
import proj.dray.com.dray.util.DrayDbHelper;
import proj.dray.com.dray.util.NetworkRequestManager;

/**
 * Each upload sends only the oldest row. The success listener deletes that row and queries again,
 * so a table drains one request at a time in _id order from the response callbacks, not within
 * onHandleIntent. Queued documents go to PhotoUploadService as one batch per load.
 */
public class OfflineDataUploadService extends IntentService {

    /**
     * Intent actions, one per queued table, matched in onHandleIntent.
     */
    public static final String UPLOAD_OFFLINE_LOCATION_ACTION = "upload_offline_location";
    public static final String UPLOAD_OFFLINE_LOAD_ACTION_ACTION = "upload_offline_load_action";
    public static final String UPLOAD_OFFLINE_BOL_ACTION = "upload_offline_bol_action";

    /**
     * Opened once in onCreate and kept in fields because the callbacks that delete rows and query
     * again run after onHandleIntent has returned.
     */
    private DrayDbHelper mDbHelper;
    private SQLiteDatabase mReadableDb;
    private SQLiteDatabase mWritableDb;
    private NetworkRequestManager mRequestManager;

    /**
     * NetworkChangeReceiver calls all three starters when connectivity returns; IntentService then
     * handles the intents one at a time in arrival order.
     */
    public static void startOfflineLocationUpload(Context context) {
        Intent intent = new Intent(context, OfflineDataUploadService.class);
        intent.setAction(UPLOAD_OFFLINE_LOCATION_ACTION);
        context.startService(intent);
    }

    public static void startOfflineLoadActionUpload(Context context) {
        Intent intent = new Intent(context, OfflineDataUploadService.class);
        intent.setAction(UPLOAD_OFFLINE_LOAD_ACTION_ACTION);
        context.startService(intent);
    }

    public static void startOfflineBOLUpload(Context context) {
        Intent intent = new Intent(context, OfflineDataUploadService.class);
        intent.setAction(UPLOAD_OFFLINE_BOL_ACTION);
        context.startService(intent);
    }


    public OfflineDataUploadService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("OfflineDataUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRequestManager = new NetworkRequestManager(this);
        mDbHelper = ((DrayApplication) getApplication()).getDrayDbHelper();
        mReadableDb = mDbHelper.getReadableDatabase();
        mWritableDb = mDbHelper.getWritableDatabase();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (UPLOAD_OFFLINE_LOCATION_ACTION.equals(action)) {
                handleUploadOfflineLocation();
            } else if (UPLOAD_OFFLINE_LOAD_ACTION_ACTION.equals(action)) {
                handleUploadOfflineLoadAction();
            } else if (UPLOAD_OFFLINE_BOL_ACTION.equals(action)) {
                handleUploadOfflineBOL();
            }
        }
    }

    /**
     * Batches by the load of the oldest row. For example, rows 4 (load A), 5 (load B) and 6 (load
     * A) give one batch of rows 4 and 6 for load A. Row 5 is sent in a second batch after the
     * first one finishes.
     */
    private void handleUploadOfflineBOL() {
        String[] projection = {
                "_id",
                "bolfilepath",
                "timestamp",
                "bolloadid"
        };

        String sortOrder =
                "_id ASC";

        Cursor c = mReadableDb.query(
                "bol",
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        // With an empty table nothing is sent and the BOL chain ends.
        if (c.getCount() != 0) {
            c.moveToFirst();

            ArrayList<Uri> photoUris = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            // Taken from the first row; every stored BOL of that load goes in the one batch.
            String loadId = c.getString(c.getColumnIndexOrThrow("bolloadid"));

            while (!c.isAfterLast()) {
                if (loadId.equals(c.getString(c.getColumnIndex("bolloadid")))) {
                    String filePath = c.getString(c.getColumnIndex("bolfilepath"));
                    // The URI is built from the stored path; whether the file still exists is not
                    // checked here.
                    photoUris.add(Uri.fromFile(new File(filePath)));
                    ids.add(c.getString(c.getColumnIndex("_id")));
                }
                c.moveToNext();
            }

            // The rows are deleted once PhotoUploadService reports the batch finished, and kept if
            // it reports the batch failed.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    new UploadedOfflineBOLReceiver(ids),
                    new IntentFilter(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE));
            // The receiver is registered before the upload starts, so the finish or failure
            // broadcast cannot arrive before anything is listening.
            PhotoUploadService.startPhotoUpload(this, photoUris, loadId);
        }
        // Safe to close here because the ids and URIs were copied into lists.
        c.close();
    }

    /**
     * The request carries the driver id and token from preferences, plus latitude and longitude as
     * the strings LocationService stored.
     */
    private void handleUploadOfflineLocation() {
        String[] projection = {
                "_id",
                "latitude",
                "longitude",
                "timestamp"
        };

        String sortOrder =
                "_id ASC";

        Cursor c = mReadableDb.query(
                "location",
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        // An empty table ends the location chain.
        if (c.getCount() != 0) {
            c.moveToFirst();

            String lat = c.getString(c.getColumnIndex("latitude"));
            String lon = c.getString(c.getColumnIndex("longitude"));
            String id = c.getString(c.getColumnIndex("_id"));

            SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", prefs.getString("driver_id", ""));
                jsonObject.put("lat", lat);
                jsonObject.put("lon", lon);
                jsonObject.put("dvc", prefs.getString("gcm_token", ""));
                mRequestManager.pingLocationRequest(jsonObject,
                        new PingOfflineLocationListener(id),
                        new PingOfflineLocationErrorListener());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
    }

    /**
     * Maps the stored type to an endpoint for the row's load id: start_pick and start_drop update
     * the arrival, while end_pick and end_drop update the departure.
     */
    private void handleUploadOfflineLoadAction() {
        String[] projection = {
                "_id",
                "loadid",
                "latitude",
                "longitude",
                "type",
                "timestamp"
        };

        String sortOrder =
                "_id ASC";

        Cursor c = mReadableDb.query(
                "loadaction",
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        if (c.getCount() != 0) {
            c.moveToFirst();
            String loadId = c.getString(c.getColumnIndex("loadid"));
            String lat = c.getString(c.getColumnIndex("latitude"));
            String lon = c.getString(c.getColumnIndex("longitude"));
            String type = c.getString(c.getColumnIndex("type"));
            String timestamp = c.getString(c.getColumnIndex("timestamp"));
            String id = c.getString(c.getColumnIndex("_id"));

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", lat);
                jsonObject.put("longitude", lon);
                // The stored timestamp is sent as rts, so the server receives the time the action
                // happened rather than the upload time.
                jsonObject.put("rts", timestamp);

                switch (type) {
                    case "start_pick":
                    case "start_drop":
                        mRequestManager.updateArrival(jsonObject, loadId,
                                new UpdateOfflineActionListener(id),
                                new UpdateOfflineActionErrorListener());
                        break;
                    case "end_pick":
                    case "end_drop":
                        mRequestManager.updateDeparture(jsonObject, loadId,
                                new UpdateOfflineActionListener(id),
                                new UpdateOfflineActionErrorListener());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
    }

    /**
     * Holds the _ids of one batch; each batch registers its own receiver.
     */
    private class UploadedOfflineBOLReceiver extends BroadcastReceiver {
        private ArrayList<String> mUploadedIds;

        public UploadedOfflineBOLReceiver(ArrayList<String> uploadedIds) {
            mUploadedIds = uploadedIds;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with neither flag set leaves the receiver registered, so it keeps
            // waiting for the batch outcome.
            if (intent.getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY,
                    false)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                for (String id : mUploadedIds) {
                    // A numeric _id has no % or _ wildcards, so LIKE matches only that row.
                    mWritableDb.delete("bol", "_id LIKE ?", new String[] { id });
                }
                // Moves on to the next load's documents.
                handleUploadOfflineBOL();
            } else if (intent.getBooleanExtra(
                    PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY, false)) {
                // The rows stay for the next upload, which registers a receiver of its own.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    }

    /**
     * Only logs the error; the row stays first in the table, so the chain stops until the next
     * start.
     */
    private class UpdateOfflineActionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("DrayDebug", "OFFLINE LOAD ACTION UPLOAD ERROR");
        }
    }

    /**
     * Carries the _id of the row this response answers.
     */
    private class UpdateOfflineActionListener implements Response.Listener<JSONObject> {
        private String mLastUploadedId;

        public UpdateOfflineActionListener(String lastUploadedId) {
            mLastUploadedId = lastUploadedId;
        }

        @Override
        public void onResponse(JSONObject response) {
            String selection = "_id LIKE ?";
            String[] selectionArgs = { mLastUploadedId };
            // The row is deleted before querying again, so the next call picks the following row
            // instead of resending this one.
            mWritableDb.delete("loadaction", selection, selectionArgs);
            handleUploadOfflineLoadAction();
        }
    }

    private class PingOfflineLocationErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only logs the error; the row is kept and the location chain stops until the next
            // start.
            Log.d("DrayDebug", "OFFLINE PING LOCATION ERROR");
        }
    }

    private class PingOfflineLocationListener implements Response.Listener<JSONObject> {
        private String mLastUploadedId;

        public PingOfflineLocationListener(String lastUploadedId) {
            mLastUploadedId = lastUploadedId;
        }

        @Override
        public void onResponse(JSONObject response) {
            String selection = "_id LIKE ?";
            String[] selectionArgs = { mLastUploadedId };
            // Same delete-then-query step as for load actions, so location rows go out one per
            // successful response in _id order.
            mWritableDb.delete("location", selection, selectionArgs);
            handleUploadOfflineLocation();
        }
    }
}

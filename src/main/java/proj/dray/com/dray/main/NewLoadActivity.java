/*
 * Shows the details of one load, chosen by an id from the saved state or the launching intent, and
 * lets the driver confirm it. onCreate starts the load fetch behind a blocking progress dialog;
 * GetLoadListener parses the reply into mLoad, fills the pickup, drop and stops rows, draws the
 * load on the map and then asks for a route between all stops, which GetPolylineListener draws. A
 * successful fetch also caches the raw load JSON in the "general" preferences. The map view's
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package proj.dray.com.dray.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.MapboxMapView;

public class NewLoadActivity extends DrayActivity {

    /**
     * Key used both for the intent extra that carries the load id and for the saved-state entry
     * that keeps it across recreation.
     */
    public static final String LOAD_ID_KEY = "id";

    private ProgressDialog mProgressDialog;


    private String mLoadId;
    private MapboxMapView mMapboxMapView;

    private Load mLoad;

    private TextView mStartText;
    private TextView mEndText;
    private TextView mStopsText;
    private LinearLayout mStopsRow;

    private Button mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_load);

        // Saved state is checked before the intent, so a recreated activity fetches the load again
        // using the id stored by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(LOAD_ID_KEY)) {
            mLoadId = savedInstanceState.getString(LOAD_ID_KEY);
            mRequestManager.getLoad(mLoadId, new GetLoadListener(), new GetLoadErrorListener());
            // The dialog cannot be dismissed by the user; only the success or error listener
            // closes it.
            mProgressDialog = ProgressDialog.show(this, "Getting Load Details", "Please wait.");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

        } else if (getIntent() != null && getIntent().hasExtra(LOAD_ID_KEY)) {
            mLoadId = getIntent().getStringExtra(LOAD_ID_KEY);
            mRequestManager.getLoad(mLoadId, new GetLoadListener(), new GetLoadErrorListener());
            mProgressDialog = ProgressDialog.show(this, "Getting Load Details", "Please wait.");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

        } else {
            Toast.makeText(this, "Load not valid", Toast.LENGTH_SHORT).show();
            finish();
        }

        mStartText = (TextView) findViewById(R.id.new_load_pick_text);
        mEndText = (TextView) findViewById(R.id.new_load_drop_text);
        mStopsText = (TextView) findViewById(R.id.new_load_stops_text);
        mStopsRow = (LinearLayout) findViewById(R.id.new_load_stops_row);
        mConfirmButton = (Button) findViewById(R.id.new_load_confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming returns to MainActivity with should_reload set to true and closes
                // this screen.
                Intent returnIntent = new Intent(NewLoadActivity.this, MainActivity.class);
                returnIntent.putExtra("should_reload", true);
                startActivity(returnIntent);
                finish();
            }
        });

        mMapboxMapView = (MapboxMapView) findViewById(R.id.new_load_map);
        mMapboxMapView.onMapboxCreate(savedInstanceState);
        mMapboxMapView.setMapType(MapboxMapView.MapType.OTHER);
        mMapboxMapView.setLoad(mLoad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapboxMapView.onMapboxResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapboxMapView.onMapboxPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapboxMapView.onMapboxDestroy();
        // A fetch still running when the screen goes (e.g. on rotation) leaves no dialog behind.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapboxMapView.onMapboxLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id is kept; the load itself is fetched again on recreation rather than restored
        // from the bundle.
        outState.putString(LOAD_ID_KEY, mLoadId);
        super.onSaveInstanceState(outState);
        mMapboxMapView.onMapboxSaveInstanceState(outState);
    }

    private void updateViewWithLoad(Load load) {
        // The first action is shown as the pickup and the last as the drop. With a single action,
        // both rows show the same stop. A load without actions leaves the rows empty.
        List<LoadAction> actions = load.getOffer().getLoadaction_set();
        if (actions.isEmpty()) {
            return;
        }
        LoadAction start = actions.get(0);
        LoadAction end = actions.get(actions.size() - 1);

        mStartText.setText(getFormattedStopText(start));
        mEndText.setText(getFormattedStopText(end));

        // Stops between the first and last action are only counted: with 5 actions the row shows
        // "+ 3 stops", and with 2 or fewer it is hidden.
        if (actions.size() > 2) {
            mStopsRow.setVisibility(View.VISIBLE);
            mStopsText.setText("+ " + (actions.size() - 2) + " stops");
        } else {
            mStopsRow.setVisibility(View.GONE);
            mStopsText.setText("");
        }
    }

    private String getFormattedStopText(LoadAction action) {
        String address = action.getStreet_address_1();
        String stateCode = action.getState_code();

        String time = "";
        String date = "";
        // Without a datetime, both the time and date stay empty, giving a line like "address,
        // state\n • ".
        if (action.getDatetime_utc() != null) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The value is read as UTC in the yyyy-MM-dd'T'HH:mm:ss pattern; text that does
                // not match throws ParseException, which shows "Unscheduled" in both places.
                Date d = df.parse(action.getDatetime_utc());
                // Date.toString starts with the weekday, the month abbreviation and the day of
                // month in the device's default time zone, so the first 10 characters hold just
                // those three fields.
                date = d.toString().substring(0, 10);

                // This formatter uses the default locale and time zone, so it shows a 12-hour
                // clock with AM/PM and the local zone name.
                SimpleDateFormat prettyTimeFormat = new SimpleDateFormat("hh:mm a, z");
                time = prettyTimeFormat.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
                date = "Unscheduled";
                time = "Unscheduled";
            }
        }

        return address + ", " + stateCode + "\n" + time + " • " + date;
    }

    private class GetLoadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mLoad = mGson.fromJson(response.toString(), Load.class);
            updateViewWithLoad(mLoad);

            // The Handler is bound to the current thread's looper, so the map update runs there
            // about 50 ms later, after the text rows are filled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapboxMapView.updateMapWithLoad(mLoad, null);
                }
            }, 50);

            mProgressDialog.dismiss();

            // Route points follow the action order, so the route runs from pickup through each
            // stop to the drop.
            ArrayList<LatLng> coordinates = new ArrayList<>();
            for (LoadAction action: mLoad.getOffer().getLoadaction_set()) {
                coordinates.add(new LatLng(action.getLatitude(), action.getLongitude()));
            }

            mRequestManager.getPolyline(coordinates, new GetPolylineListener(), new GetPolylineErrorListener());

            // The unparsed response is stored, not the Gson object, and apply writes it
            // asynchronously.
            SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has_current_load", true);
            editor.putString("cached_load", response.toString());
            editor.apply();
        }
    }

    private class GetLoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any failure closes the screen after a toast, since there is nothing to show without
            // the load.
            mProgressDialog.dismiss();

            NetworkResponse response = error.networkResponse;
            Toast.makeText(NewLoadActivity.this, "Error getting load details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class GetPolylineListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Only the first route is drawn; a reply without routes, or with an empty routes
                // array, throws JSONException and is just logged, leaving the map without a line.
                JSONArray routes = (JSONArray) response.get("routes");
                JSONObject route = (JSONObject) routes.get(0);
                JSONObject geometry = (JSONObject) route.get("geometry");
                final JSONArray coordinates = (JSONArray) geometry.get("coordinates");
                final ArrayList<LatLng> points = new ArrayList<>();

                // Each coordinate is a [longitude, latitude] pair
                for (int i = 0; i < coordinates.length(); i++) {
                    JSONArray longLat = (JSONArray) coordinates.get(i);
                    points.add(new LatLng(longLat.getDouble(1), longLat.getDouble(0)));
                }

                // Drawing is deferred by 50 ms on this thread's looper, the same way as the map
                // update in GetLoadListener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMapboxMapView.setRoutePolyline(points);
                    }
                }, 50);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetPolylineErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed route request is only logged; the load and its markers stay on screen
            // without a route line.
            error.printStackTrace();
        }
    }
}

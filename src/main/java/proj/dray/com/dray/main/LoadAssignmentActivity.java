/*
 * Shows one assigned load, fetched by id, as a map with its route, a detail list and notes. The id
 * comes from saved state when present and otherwise from the intent; with neither, the screen
 * shows a toast and finishes. A non-cancellable progress dialog covers the first fetch. The
 * response fills the views, requests a route polyline from the action coordinates and caches the
 * raw JSON in the "general" preferences. Pull-to-refresh repeats the fetch, confirm returns to
 * MainActivity asking it to reload, the picks and drops button opens LoadActionListActivity with
 * the load as JSON, back does nothing, and any fetch error closes the screen.
 */
package proj.dray.com.dray.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.util.DetailListArrayAdapter;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.MapboxMapView;

public class LoadAssignmentActivity extends DrayActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Serves as both the intent extra key and the saved-state key, so either source yields the
     * load id.
     */
    public static final String LOAD_ID_KEY = "id";

    private Load mLoad;
    private String mLoadId;
    private TextView mActionBarTitle;
    private Button mConfirmButton;
    private ListView mLoadDetailsView;
    private MapboxMapView mMapboxMapView;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mPicksDropsButton;
    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNotesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_assignment);

        // Saved state is checked first, so after recreation the id stored by onSaveInstanceState
        // is fetched again.
        if (savedInstanceState != null && savedInstanceState.containsKey(LOAD_ID_KEY)) { // we came from onSaveInstanceState
            mLoadId = savedInstanceState.getString(LOAD_ID_KEY);
            mRequestManager.getLoad(mLoadId, new GetLoadListener(), new GetLoadErrorListener());
            // The user cannot cancel the dialog or tap it away. It is dismissed only by the fetch
            // listeners or by onDestroy.
            mProgressDialog = ProgressDialog.show(this, "Getting Load Details", "Please wait.");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        } else if (getIntent() != null && getIntent().hasExtra(LOAD_ID_KEY)) {
            // Runs the same fetch and shows the same dialog as above, using the id from the
            // launching intent.
            mLoadId = getIntent().getStringExtra(LOAD_ID_KEY);
            mRequestManager.getLoad(mLoadId, new GetLoadListener(), new GetLoadErrorListener());
            mProgressDialog = ProgressDialog.show(this, "Getting Load Details", "Please wait.");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            Toast.makeText(this, "Load not valid", Toast.LENGTH_SHORT).show();
            finish();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Assigned Load");

        mConfirmButton = (Button) findViewById(R.id.load_assignment_confirm);
        mLoadDetailsView = (ListView) findViewById(R.id.load_assignment_listview);
        mScrollView = (ScrollView) findViewById(R.id.load_assignment_scrollview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.load_assignment_swipe_container);
        mPicksDropsButton = (RelativeLayout) findViewById(R.id.load_assignment_picks_drops_button);
        mNotesTextView = (TextView) findViewById(R.id.load_assignment_notes_value);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With back disabled, confirming is the normal way out. It passes should_reload to
                // MainActivity and finishes this screen.
                Intent returnIntent = new Intent(LoadAssignmentActivity.this, MainActivity.class);
                returnIntent.putExtra("should_reload", true);
                startActivity(returnIntent);
                finish();
            }
        });

        // Pulling down calls onRefresh, and GetLoadListener stops the spinner when the response
        // arrives.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dray_red);

        mMapboxMapView = (MapboxMapView) findViewById(R.id.offer_map);
        mMapboxMapView.onMapboxCreate(savedInstanceState);
        mMapboxMapView.setMapType(MapboxMapView.MapType.OTHER);
        mMapboxMapView.setLoad(mLoad);

        mPicksDropsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loadActionsIntent = new Intent(LoadAssignmentActivity.this, LoadActionListActivity.class);
                // Hands the load over as Gson JSON under LoadActionListActivity.LOAD_KEY, which
                // that screen parses back into a Load.
                loadActionsIntent.putExtra(LoadActionListActivity.LOAD_KEY, mGson.toJson(mLoad, Load.class));
                startActivity(loadActionsIntent);
            }
        });

        mLoadDetailsView.setFocusable(false);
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
        // Saves only the id, not the load, so onCreate fetches the load again from the server.
        outState.putString(LOAD_ID_KEY, mLoadId);
        super.onSaveInstanceState(outState);
        mMapboxMapView.onMapboxSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        // Refresh uses the id of the loaded load. Before any load has arrived there is nothing to
        // refresh, so the spinner stops at once.
        if (mLoad != null) {
            mRequestManager.getLoad(mLoad.getId(), new GetLoadListener(), new GetLoadErrorListener());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // do nothing, disable the back button
    @Override
    public void onBackPressed() {}

    private class GetLoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs for both the first fetch and refreshes, so a failed refresh also closes the
            // screen.
            mProgressDialog.dismiss();

            NetworkResponse response = error.networkResponse;

            Toast.makeText(LoadAssignmentActivity.this, "Error getting load details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class GetLoadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Parses the response first because every later step reads mLoad. The map gets no
            // current location here.
            mLoad = mGson.fromJson(response.toString(), Load.class);
            updateViewWithLoad(mLoad);
            mMapboxMapView.updateMapWithLoad(mLoad, null);
            mSwipeRefreshLayout.setRefreshing(false);
            // Also reached after a refresh, when the dialog from onCreate has already been
            // dismissed.
            mProgressDialog.dismiss();

            // handle polyline creation
            ArrayList<LatLng> coordinates = new ArrayList<>();
            // Adds one point per action in action order, so two actions give a two-point route
            // request.
            for (LoadAction loadAction : mLoad.getOffer().getLoadaction_set()) {
                coordinates.add(new LatLng(loadAction.getLatitude(), loadAction.getLongitude()));
            }

            mRequestManager.getPolyline(coordinates, new GetPolylineListener(), new GetPolylineErrorListener());

            // Each successful fetch, refreshes included, overwrites cached_load with the raw
            // response and sets has_current_load. apply writes asynchronously.
            SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has_current_load", true);
            editor.putString("cached_load", response.toString());
            editor.apply();
        }
    }

    private class GetPolylineErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    }

    private class GetPolylineListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONArray routes = (JSONArray) response.get("routes");
                // An empty routes array or a missing key throws JSONException, which is logged and
                // leaves no route on the map.
                JSONObject route = (JSONObject) routes.get(0);
                JSONObject geometry = (JSONObject) route.get("geometry");
                JSONArray coordinates = (JSONArray) geometry.get("coordinates");
                ArrayList<LatLng> points = new ArrayList<>();

                for (int i = 0; i < coordinates.length(); i++) {
                    JSONArray longLat = (JSONArray) coordinates.get(i);
                    // getDouble also accepts integer coordinates, and a pair [-87.6, 41.8] becomes
                    // LatLng(41.8, -87.6).
                    points.add(new LatLng(longLat.getDouble(1), longLat.getDouble(0))); // LatLng takes lat, long
                }

                mMapboxMapView.setRoutePolyline(points);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ordered label-to-value map of rows, counts the rows and sizes the list so every
     * row shows. A null load leaves the views unchanged.
     */
    private void updateViewWithLoad(Load load) {
        if (load != null) {
            // This count sets the list height, so it must match the number of rows put in
            // detailMap, and each new row needs its own increment.
            int totalListViewElementCount = 0;
            List<LoadAction> loadaction_set = load.getOffer().getLoadaction_set();

            // fill out the map
            LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so rows appear in the order they are put.
            if (loadaction_set.size() > 0) {
                // The first action gives the first pick and the last action gives the last drop.
                // With a single action, both rows name the same place.
                detailMap.put("First Pick", loadaction_set.get(0).getCity() + ", " + loadaction_set.get(0).getState_code());
                ++totalListViewElementCount;
                detailMap.put("Last Drop", loadaction_set.get(loadaction_set.size() - 1).getCity() + ", " + loadaction_set.get(loadaction_set.size() - 1).getState_code());
                ++totalListViewElementCount;
            }

            // Dates arrive as yyyy-MM-dd. The first 10 characters of Date.toString() are weekday,
            // month abbreviation and day, so the year is not shown. If a date fails to parse, its
            // row and any date row after it are skipped and not counted. Without actions there
            // are no dates.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date;
            if (loadaction_set.size() > 0) {
                try {
                    date = format.parse(loadaction_set.get(0).getDate());
                    detailMap.put("Start Date", date.toString().substring(0, 10));
                    ++totalListViewElementCount;
                    date = format.parse(loadaction_set.get(loadaction_set.size() - 1).getDate());
                    detailMap.put("End Date", date.toString().substring(0, 10));
                    ++totalListViewElementCount;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Shows width before length, each followed by an inch mark.
            detailMap.put("Pallet Size", load.getOffer().getPallet_width() + "\" x " + load.getOffer().getPallet_length() + "\"");
            ++totalListViewElementCount;
            detailMap.put("Pallet Count", Integer.toString(load.getOffer().getPallet_count()));
            ++totalListViewElementCount;
            // Double.toString keeps a decimal, so a weight of 42000 shows as "42000.0 lbs".
            detailMap.put("Weight", Double.toString(load.getOffer().getWeight()) + " lbs");
            ++totalListViewElementCount;

            // fill out the temperature if the trailer type is reefer, otherwise do nothing
            if (DrayUtils.decipherTrailerType(load.getOffer().getTrailer_type()).equals(DrayUtils.TrailerType.REEFER)) {
                // Without a minimum there is no temperature row, even when a maximum is set.
                if (load.getOffer().getTemperature() != null) {
                    if (load.getOffer().getTemperature_max() != null) {
                        // min temp to max temp range
                        detailMap.put("Temperature", load.getOffer().getTemperature() + " to " + load.getOffer().getTemperature_max() + " \u2109");
                        ++totalListViewElementCount;
                    } else { // just the min temp
                        detailMap.put("Temperature", load.getOffer().getTemperature() + " \u2109");
                        ++totalListViewElementCount;
                    }
                }

                // The category row appears only when the kind decodes to a non-null value.
                if (DrayUtils.decipherTemperatureKind(load.getOffer().getTemperature_kind()) != null) {
                    detailMap.put("Temperature Category", DrayUtils.decipherTemperatureKind(load.getOffer().getTemperature_kind()).toString());
                    ++totalListViewElementCount;
                }
            }

            // Trailer type and size rows are added for every load.
            detailMap.put("Trailer Type", DrayUtils.decipherTrailerType(load.getOffer().getTrailer_type()).toString());
            ++totalListViewElementCount;
            detailMap.put("Trailer Size", DrayUtils.decipherTrailerSize(load.getOffer().getTrailer_size()).toString());
            ++totalListViewElementCount;

            // The company and load confirmation number rows appear only when those values are
            // present.
            if (load.getOffer().getCompany() != null) {
                detailMap.put("Company", load.getOffer().getCompany().getCompany_name());
                ++totalListViewElementCount;
            }

            if (load.getExternal_load_id() != null) {
                detailMap.put("Load Confirmation Number", load.getExternal_load_id());
                ++totalListViewElementCount;
            }

            mLoadDetailsView.setAdapter(new DetailListArrayAdapter(LoadAssignmentActivity.this, R.layout.detail_list_view_item, detailMap));

            // The height is the row count times the row height in pixels, so 10 rows at 120 px
            // each give 1200 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (totalListViewElementCount * getResources().getDimension(R.dimen.row_height_basic))
            );

            // With a fixed height, the list shows every row at once instead of scrolling on its
            // own.
            mLoadDetailsView.setLayoutParams(params);

            // Null and empty notes both show "No notes".
            if (load.getOffer().getNotes() != null && !load.getOffer().getNotes().isEmpty()) {
                mNotesTextView.setText(load.getOffer().getNotes());
            } else {
                mNotesTextView.setText("No notes");
            }
        }
    }
}

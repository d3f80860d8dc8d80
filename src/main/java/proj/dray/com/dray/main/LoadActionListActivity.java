/*
 * Shows the pick and drop actions of one load as a list under a map that marks the load and, once
 * a route arrives, draws it. The load comes in as JSON in an intent extra, and its actions fill
 * the list right away while a fresh copy is fetched by id. That copy is redrawn on the map and
 * turned into a route request, whose response becomes a polyline. Location broadcasts, received
 * only between onStart and onStop, keep the driver's position on the map: the first fix redraws
 * the whole map and later ones only move markers. Map lifecycle calls are forwarded to the map
 * view.
 */
package proj.dray.com.dray.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.LoadActionArrayAdapter;
import proj.dray.com.dray.util.MapboxMapView;

public class LoadActionListActivity extends DrayActivity {
    /**
     * Intent extra key holding the load serialized by Gson; onSaveInstanceState writes the load
     * under the same key.
     */
    public static final String LOAD_KEY = "load";

    private FrameLayout mBackContainer;
    private ImageView mBackButton;
    private TextView mActionBarTitle;
    private ListView mLoadActionListView;
    private MapboxMapView mMapboxMapView;
    private Load mLoad;
    private List<LoadAction> mLoadActions;
    /**
     * Stays null until the first location broadcast, and whether it is null decides between a full
     * map update and a marker-only update.
     */
    private Location mCurrentLocation;
    private BroadcastReceiver mLocationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_action_list);

        mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first fix triggers updateMapWithLoad and every later one takes the
                // updateMarkersWithLoad path. While no load is set, the location is only stored.
                if (mCurrentLocation == null) {
                    mCurrentLocation = intent.getParcelableExtra("");
                    if (mLoad != null) {
                        mMapboxMapView.updateMapWithLoad(mLoad, mCurrentLocation);
                    }
                } else {
                    mCurrentLocation = intent.getParcelableExtra("");
                    if (mLoad != null) {
                        mMapboxMapView.updateMarkersWithLoad(mLoad, mCurrentLocation);
                    }
                }
            }
        };

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        Toolbar parent = (Toolbar) v.getParent();
        // Zero insets let the custom action bar view span the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Picks & Drops");

        mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
        mBackButton.setImageResource(R.drawable.x_icon);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) v.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapboxMapView = (MapboxMapView) findViewById(R.id.load_action_list_map);
        // The saved bundle reaches the map here and is filled by onMapboxSaveInstanceState. The
        // lifecycle methods below forward resume, pause, destroy and low memory.
        mMapboxMapView.onMapboxCreate(savedInstanceState);
        mMapboxMapView.setMapType(MapboxMapView.MapType.OTHER);
        mMapboxMapView.setListener(new MapboxMapView.OnTouchListener() {
            @Override
            public void onStartAction() {
                mMapboxMapView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onEndAction() {
                mMapboxMapView.requestDisallowInterceptTouchEvent(true);
            }
        });

        if (getIntent() != null && getIntent().hasExtra(LOAD_KEY)) {
            mLoad = mGson.fromJson(getIntent().getStringExtra(LOAD_KEY), Load.class);
            if (mLoad != null) {
                // mCurrentLocation is still null here; the location receiver adds the driver's
                // position once a fix arrives.
                mMapboxMapView.updateMarkersWithLoad(mLoad, mCurrentLocation);
            }
            // The list keeps the actions from the extra. The copy fetched next replaces mLoad only
            // for the map and the route.
            mLoadActions = mLoad.getOffer().getLoadaction_set();
            mRequestManager.getLoad(mLoad.getId(), new GetLoadListener(), new GetLoadErrorListener());
        } else { // no load actions, show a toast and do nothing
            Toast.makeText(this, "No load actions.", Toast.LENGTH_SHORT).show();
        }

        mLoadActionListView = (ListView) findViewById(R.id.load_action_list_view);
        if (mLoadActions != null) {
            // The adapter gets an array of the actions in list order.
            mLoadActionListView.setAdapter(new LoadActionArrayAdapter(this, R.layout.load_action_list_view_item, mLoadActions.toArray(new LoadAction[mLoadActions.size()])));
        }
        mLoadActionListView.setClickable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mLoadActions != null) {
            // The load is saved only when an action list was read from it.
            outState.putString(LOAD_KEY, mGson.toJson(mLoad, Load.class));
        }
        super.onSaveInstanceState(outState);
        mMapboxMapView.onMapboxSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so location updates sent
        // while the activity is stopped are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocationBroadcastReceiver,
                new IntentFilter(""));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapboxMapView.onMapboxResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapboxMapView.onMapboxPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mMapboxMapView.onMapboxDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapboxMapView.onMapboxLowMemory();
    }

    /**
     * Builds one point per action in action order, so a load with three actions gives a
     * three-point route request.
     */
    private void getPolylineForLoad(Load load) {
        if (load != null) {
            List<LoadAction> loadActions = load.getOffer().getLoadaction_set();
            ArrayList<LatLng> coordinates = new ArrayList<>();
            for (LoadAction loadAction : loadActions) {
                coordinates.add(new LatLng(loadAction.getLatitude(), loadAction.getLongitude()));
            }

            mRequestManager.getPolyline(coordinates, new GetPolylineListener(), new GetPolylineErrorListener());
        }
    }

    private class GetLoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    private class GetLoadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // The server copy replaces the one from the extra. mCurrentLocation is still null if
            // no fix has come yet.
            mLoad = mGson.fromJson(response.toString(), Load.class);
            mMapboxMapView.updateMapWithLoad(mLoad, mCurrentLocation);
            getPolylineForLoad(mLoad);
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
                // Reads routes[0].geometry.coordinates. An empty routes array or a missing key
                // throws JSONException, which is logged and leaves the map without a route.
                JSONArray routes = (JSONArray) response.get("routes");
                JSONObject route = (JSONObject) routes.get(0);
                JSONObject geometry = (JSONObject) route.get("geometry");
                JSONArray coordinates = (JSONArray) geometry.get("coordinates");
                ArrayList<LatLng> points = new ArrayList<>();

                for (int i = 0; i < coordinates.length(); i++) {
                    // Each entry is a longitude, latitude pair, so [-87.6, 41.8] becomes
                    // LatLng(41.8, -87.6).
                    JSONArray longLat = (JSONArray) coordinates.get(i);
                    points.add(new LatLng((Double) longLat.get(1), (Double) longLat.get(0))); // LatLng takes lat, long
                }

                mMapboxMapView.setRoutePolyline(points);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

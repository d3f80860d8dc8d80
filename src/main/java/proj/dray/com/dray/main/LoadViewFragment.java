/*
 * Shows the driver's current load on one screen: the next stop, an action banner, an upload status
 * banner, and cards that open the stop list, load details, check-in and send-update screens. The
 * load comes from the hosting activity's intent, from saved instance state, or from
 * mRequestManager.getCurrentLoad. GetLoadListener stores that load in mCurrentLoad, caches its
 * JSON in the "general" preferences and requests a route polyline. GetLoadErrorListener uses that
 * cache when offline and otherwise switches to the empty "no load" view. Two local broadcast
 * receivers keep mCurrentLocation and the status banner current: the location receiver is active
 * from onStart to onStop, the upload receiver from onCreate to onDestroy.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.NetworkResponse;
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
import proj.dray.com.dray.util.ActionBannerView;
import proj.dray.com.dray.util.DrayFragment;
import proj.dray.com.dray.util.DrayNotificationsManager;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.LoadActionAddressView;
import proj.dray.com.dray.util.StatusBannerView;

/**
 * Implements OnRefreshListener so a pull on mSwipeRefreshLayout calls onRefresh; mGson and
 * mRequestManager are not declared here and come from the DrayFragment base.
 */
public class LoadViewFragment extends DrayFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for the load as JSON; onSaveInstanceState and onActivityCreated reuse the
     * same key for the saved state bundle.
     */
    public static final String LOAD_FROM_INTENT = "load_from_intent";
    /**
     * Boolean intent extra; when true, onCreateView shows the refresh spinner and fetches the
     * current load from the server.
     */
    public static final String SHOULD_RELOAD_FROM_INTENT = "should_reload";
    /**
     * Boolean intent extra; when true and a load with a next action was read from the intent,
     * onCreateView opens AppointmentActivity at once.
     */
    public static final String SHOULD_OPEN_APPOINTMENT_ACTIVITY = "should_open_appointment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadActionAddressView mNextStopView;
    private ImageView mNoLoadsImage;
    private RelativeLayout mHasCurrentLoadView, mNoCurrentLoadView;
    private ScrollView mScrollView;

    private CardView mPickupsDropoffsCardView, mLoadDetailsCardView, mCheckCallCardView,
            mSendUpdatecardView;
    private ActionBannerView mActionBannerView;
    private StatusBannerView mStatusBannerView;


    /**
     * The load on display. It stays null until it is read from the intent, saved state, server or
     * cache, and is set back to null when a fetch fails with no usable cache.
     */
    private Load mCurrentLoad;
    /**
     * Last location received by mLocationBroadcastReceiver; null until the first broadcast and
     * passed as is to maybeEnableBanner and AppointmentActivity.
     */
    private Location mCurrentLocation;

    private DrayNotificationsManager mNotificationsManager;

    private BroadcastReceiver mLocationBroadcastReceiver;
    private BroadcastReceiver mPhotoUploadBroadcastReceiver;

    /**
     * Request codes that onActivityResult uses to tell the appointment result apart from the load
     * detail result.
     */
    public static final int LOAD_ACTION_APPOINTMENT_REQUEST = 1;
    public static final int LOAD_DETAIL_ACTION_REQUEST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each location broadcast replaces mCurrentLocation with the intent's parcelable extra and
        // hands it to the banner; when a load is known, it also recomputes whether the banner is
        // enabled for that load and position.
        mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCurrentLocation == null) {
                    mCurrentLocation = intent.getParcelableExtra("");
                    mActionBannerView.setLocation(mCurrentLocation);
                    if (mCurrentLoad != null) {
                        boolean bannerEnabled = DrayUtils.maybeEnableBanner(mActionBannerView, mCurrentLoad, mCurrentLocation);
                        mActionBannerView.setEnabled(bannerEnabled);
                    }
                } else {
                    mCurrentLocation = intent.getParcelableExtra("");
                    mActionBannerView.setLocation(mCurrentLocation);
                    if (mCurrentLoad != null) {
                        boolean bannerEnabled = DrayUtils.maybeEnableBanner(mActionBannerView, mCurrentLoad, mCurrentLocation);
                        mActionBannerView.setEnabled(bannerEnabled);
                    }
                }
            }
        };

        // Tracks bill-of-lading photo uploads. A missing "finished" flag defaults to true, so a
        // broadcast without it counts as a success; progress and max default to -1.
        mPhotoUploadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int progress = intent.getIntExtra("photo_upload_broadcast_service_progress_key", -1);
                int max = intent.getIntExtra("photo_upload_broadcast_service_max_key", -1);
                boolean finished = intent.getBooleanExtra("photo_upload_broadcast_service_finished_key", true);
                if (finished) {
                    mStatusBannerView.setStatusType(StatusBannerView.StatusBannerType.UPLOAD_SUCCESSFUL);
                    mStatusBannerView.setVisibility(View.VISIBLE);
                    // The Handler is created on the thread running onReceive and hides the success
                    // banner 5000 ms later; a newer broadcast in that window can still be hidden
                    // by it.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStatusBannerView.setVisibility(View.GONE);
                        }
                    }, 5000);
                } else {
                    mStatusBannerView.setStatusType(StatusBannerView.StatusBannerType.UPLOADING_BOLS);
                    mStatusBannerView.setUploadingBOLProgress(progress, max);
                    mStatusBannerView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Registered here and removed only in onDestroy, so progress updates still reach the
        // banner while the fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPhotoUploadBroadcastReceiver,
                new IntentFilter("photo_upload_broadcast_service"));

        // Used by onActivityResult to cancel all notifications once the load's last stop is done.
        mNotificationsManager = new DrayNotificationsManager(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every view before any listener or intent handling below, because those steps write
        // to these fields directly.
        View rootView = inflater.inflate(R.layout.fragment_load_view, container, false);

        mNextStopView = (LoadActionAddressView)
                rootView.findViewById(R.id.load_view_load_action_address_view);
        mScrollView = (ScrollView) rootView.findViewById(R.id.load_view_scrollview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.load_view_swipe_container);
        mHasCurrentLoadView = (RelativeLayout) rootView.findViewById(R.id.load_view_has_current_load_view);
        mNoCurrentLoadView = (RelativeLayout) rootView.findViewById(R.id.load_view_no_current_load_view);
        mActionBannerView = (ActionBannerView) rootView.findViewById(R.id.load_view_action_banner);
        mActionBannerView.setParent(this);
        mPickupsDropoffsCardView = (CardView) rootView.findViewById(R.id.load_view_pickups_dropoffs_card);
        mLoadDetailsCardView = (CardView) rootView.findViewById(R.id.load_view_load_details_card);
        mCheckCallCardView = (CardView) rootView.findViewById(R.id.load_view_check_call_card);
        mSendUpdatecardView = (CardView) rootView.findViewById(R.id.load_view_send_update_card);
        mNoLoadsImage = (ImageView) rootView.findViewById(R.id.load_view_no_load_image);
        mStatusBannerView = (StatusBannerView) rootView.findViewById(R.id.load_view_status_banner_view);

        ((AnimationDrawable) mNoLoadsImage.getBackground()).start();
        ((AnimationDrawable) mNoLoadsImage.getBackground()).setEnterFadeDuration(750);
        ((AnimationDrawable) mNoLoadsImage.getBackground()).setExitFadeDuration(750);

        // The refresh spinner is turned off again by GetLoadListener or GetLoadErrorListener, not
        // here.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dray_red);

        mSendUpdatecardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendUpdateIntent =
                        new Intent(getActivity(), DelayActivity.class);
                // DelayActivity receives only the load id, not the serialized load.
                sendUpdateIntent.putExtra("delay_load_id", mCurrentLoad.getId());
                getActivity().startActivity(sendUpdateIntent);
                getActivity().overridePendingTransition(
                        R.anim.slide_up_from_bottom, android.R.anim.fade_out);
            }
        });

        mPickupsDropoffsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loadActionsIntent =
                        new Intent(getActivity(), LoadActionListActivity.class);
                // LoadActionListActivity receives the whole load as JSON and is started without
                // expecting a result.
                loadActionsIntent.putExtra("load", mGson.toJson(mCurrentLoad, Load.class));
                getActivity().startActivity(loadActionsIntent);
                getActivity().overridePendingTransition(
                        R.anim.slide_up_from_bottom, android.R.anim.fade_out);
            }
        });

        mLoadDetailsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreDetailsIntent =
                        new Intent(getActivity(), LoadDetailListActivity.class);
                moreDetailsIntent.putExtra("load_key", mGson.toJson(mCurrentLoad, Load.class));
                // Started through the activity, so the result first reaches the activity's
                // onActivityResult; the fragment's onActivityResult sees
                // LOAD_DETAIL_ACTION_REQUEST only if the activity passes it on.
                getActivity().startActivityForResult(moreDetailsIntent, LOAD_DETAIL_ACTION_REQUEST);
                getActivity().overridePendingTransition(
                        R.anim.slide_up_from_bottom, android.R.anim.fade_out);
            }
        });

        mCheckCallCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkInIntent = new Intent(getActivity(), CheckInActivity.class);
                // Passes should_finish=true to CheckInActivity; no result is expected.
                checkInIntent.putExtra("should_finish", true);
                getActivity().startActivity(checkInIntent);
            }
        });

        if (getActivity().getIntent() != null) {
            Intent activityIntent = getActivity().getIntent();
            if (activityIntent.hasExtra(LoadViewFragment.LOAD_FROM_INTENT)) {
                // A load passed in the intent is shown at once, without waiting for the server.
                mCurrentLoad = mGson.fromJson(
                        activityIntent.getStringExtra(LOAD_FROM_INTENT), Load.class);
                updateViewWithLoad(mCurrentLoad);
                mHasCurrentLoadView.setVisibility(View.VISIBLE);
                mNoCurrentLoadView.setVisibility(View.GONE);

                // The route waypoints follow the order of the offer's load action list, so the
                // polyline visits the stops in that order.
                ArrayList<LatLng> coordinates = new ArrayList<>();
                for (LoadAction action : mCurrentLoad.getOffer().getLoadaction_set()) {
                    coordinates.add(new LatLng(action.getLatitude(), action.getLongitude()));
                }

                // GetPolylineListener parses the route response.
                mRequestManager.getPolyline(coordinates, new GetPolylineListener(),
                        new GetPolylineErrorListener());
            }

            // Can run together with the intent load above; the server result from GetLoadListener
            // then replaces that load.
            if (activityIntent.getBooleanExtra(SHOULD_RELOAD_FROM_INTENT, false)) {
                mSwipeRefreshLayout.setRefreshing(true);
                mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
            }

            // All three upload extras must be present; if any is missing, the banner is reset to
            // NO_STATUS and hidden.
            if (activityIntent.hasExtra("photo_upload_broadcast_service_finished_key") &&
                    activityIntent.hasExtra("photo_upload_broadcast_service_progress_key") &&
                    activityIntent.hasExtra("photo_upload_broadcast_service_max_key")) {

                // This mirrors mPhotoUploadBroadcastReceiver, so a screen opened mid-upload shows
                // the same state that a broadcast would.
                boolean finished = activityIntent.getBooleanExtra("photo_upload_broadcast_service_finished_key", true);
                if (finished) {
                    mStatusBannerView.setStatusType(StatusBannerView.StatusBannerType.UPLOAD_SUCCESSFUL);
                    mStatusBannerView.setVisibility(View.VISIBLE);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStatusBannerView.setVisibility(View.GONE);
                        }
                    }, 5000);
                } else {
                    int progress = activityIntent.getIntExtra("photo_upload_broadcast_service_progress_key", -1);
                    int max = activityIntent.getIntExtra("photo_upload_broadcast_service_max_key", -1);
                    mStatusBannerView.setStatusType(StatusBannerView.StatusBannerType.UPLOADING_BOLS);
                    mStatusBannerView.setUploadingBOLProgress(progress, max);
                    mStatusBannerView.setVisibility(View.VISIBLE);
                }
            } else {
                mStatusBannerView.setStatusType(StatusBannerView.StatusBannerType.NO_STATUS);
                mStatusBannerView.setVisibility(View.GONE);
            }

        // Relies on mCurrentLoad being set in this same call from the intent. Next-action type 1
        // maps to END_PICK and type 2 to END_DROP; any other type sends no appointment_type extra.
        if (activityIntent.getBooleanExtra(SHOULD_OPEN_APPOINTMENT_ACTIVITY, false)) {
            if (mCurrentLoad != null) {
                if (mCurrentLoad.getNext_load_action() != null) {
                    Intent appointmentIntent = new Intent(getActivity(), AppointmentActivity.class);
                    if (mCurrentLoad.getNext_load_action().getType()==1) {
                        appointmentIntent.putExtra("appointment_type", DrayUtils.LoadActionType.END_PICK);
                    }
                    else if (mCurrentLoad.getNext_load_action().getType()==2) {
                        appointmentIntent.putExtra("appointment_type", DrayUtils.LoadActionType.END_DROP);
                    }
                    appointmentIntent.putExtra("load", mGson.toJson(mCurrentLoad, Load.class));
                    appointmentIntent.putExtra("location", mCurrentLocation);
                    // Uses the fragment's own startActivityForResult, so the result comes back to
                    // this fragment's onActivityResult under LOAD_ACTION_APPOINTMENT_REQUEST.
                    startActivityForResult(appointmentIntent, LOAD_ACTION_APPOINTMENT_REQUEST);
                }
            }
        }

        }

        // Any touch on the root view turns swipe refresh back on.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mSwipeRefreshLayout.setEnabled(true);

                return false;   //return false so the ScrollView will also receive the event
            }
        });

        return rootView;
    }

    /**
     * A successful appointment result may mean the final stop is done: with three load actions,
     * the load is complete when the next action equals the element at index 2. In that case
     * notifications are cleared and LoadStopsCompletedActivity opens with the load JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==LOAD_ACTION_APPOINTMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            List<LoadAction> loadActions = mCurrentLoad.getOffer().getLoadaction_set();
            if (mCurrentLoad.getNext_load_action().equals(
                    loadActions.get(loadActions.size()-1))) {
                mNotificationsManager.cancelAllNotifications();

                Intent loadCompletedIntent = new Intent(getActivity(), LoadStopsCompletedActivity.class);
                loadCompletedIntent.putExtra("load_completed_load_key",
                        mGson.toJson(mCurrentLoad, Load.class));
                startActivity(loadCompletedIntent);
            }
            // The load is fetched again after every successful appointment, including the final
            // one, so the screen reflects the server's new next stop or the lack of a load.
            mSwipeRefreshLayout.setRefreshing(true);
            mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
        }
        else if (requestCode==LOAD_DETAIL_ACTION_REQUEST && resultCode==Activity.RESULT_OK) {
            mSwipeRefreshLayout.setRefreshing(true);
            mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
        }
    }



    /**
     * Location may change while the fragment is paused, so the banner's enabled state is
     * recomputed here; mCurrentLocation may still be null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentLoad != null) {
            boolean bannerEnabled = DrayUtils.maybeEnableBanner(mActionBannerView, mCurrentLoad, mCurrentLocation);
            mActionBannerView.setEnabled(bannerEnabled);
        }
    }

    @Override
    public void onStop() {
        // Mirrors the registration in onStart, so location broadcasts are only received while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationBroadcastReceiver,
                new IntentFilter("") );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPhotoUploadBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key as the intent extra; nothing is saved when there is no load.
        if (mCurrentLoad != null) {
            outState.putString(LOAD_FROM_INTENT, mGson.toJson(mCurrentLoad, Load.class));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the restored load is only stored in
        // mCurrentLoad here and the views are not rebound in this pass.
        if (savedInstanceState != null && savedInstanceState.containsKey(LOAD_FROM_INTENT)) {
            mCurrentLoad = mGson.fromJson(
                    savedInstanceState.getString(LOAD_FROM_INTENT),
                    Load.class);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout shows its own spinner; the listeners below turn it off.
        mRequestManager.getCurrentLoad(new GetLoadListener(), new GetLoadErrorListener());
    }

    /**
     * Handles a successful load fetch: parses it into mCurrentLoad, rebinds the views and banner,
     * caches the raw JSON, then asks for the route.
     */
    private class GetLoadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            mCurrentLoad = mGson.fromJson(response.toString(), Load.class);
            updateViewWithLoad(mCurrentLoad);
            mHasCurrentLoadView.setVisibility(View.VISIBLE);
            mNoCurrentLoadView.setVisibility(View.GONE);
            // Uses whatever location is known at this moment; the next location broadcast
            // recomputes this value.
            boolean bannerEnabled = DrayUtils.maybeEnableBanner(mActionBannerView, mCurrentLoad, mCurrentLocation);
            mActionBannerView.setEnabled(bannerEnabled);
            mSwipeRefreshLayout.setRefreshing(false);
            // Volley may call back after the fragment is detached, when getActivity() returns
            // null; nothing more is done then.
            if (getActivity() == null) {
                return;
            }
            // has_current_load and cached_load are the offline cache that GetLoadErrorListener
            // reads back.
            SharedPreferences prefs = getActivity().getSharedPreferences("general", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has_current_load", true);
            editor.putString("cached_load", response.toString());
            editor.apply();

            // Same waypoint list as in onCreateView, rebuilt from the freshly parsed load.
            ArrayList<LatLng> coordinates = new ArrayList<>();
            for (LoadAction action : mCurrentLoad.getOffer().getLoadaction_set()) {
                coordinates.add(new LatLng(action.getLatitude(), action.getLongitude()));
            }

            mRequestManager.getPolyline(coordinates, new GetPolylineListener(),
                    new GetPolylineErrorListener());

        }
    }

    /**
     * Handles a failed load fetch; nothing happens when the fragment is detached.
     */
    private class GetLoadErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity()!=null) {
                SharedPreferences prefs = getActivity().getSharedPreferences("general", Context.MODE_PRIVATE);
                // When offline with a cached load, it shows the cache and returns. Any other
                // failure, whether online or offline with no cache, shows the no-load view and
                // clears the cache. For example, an online error wipes cached_load, so a later
                // offline start has nothing to restore.
                if (!DrayUtils.isOnline(getActivity())) {

                    // Offline: fall back to the last cached load
                    if (prefs.getBoolean("has_current_load", false) && prefs.contains("cached_load")) {
                        // Both the flag and the key are checked, so the string read here is
                        // present.
                        mCurrentLoad = mGson.fromJson(prefs.getString("cached_load", null), Load.class);
                        updateViewWithLoad(mCurrentLoad);
                        mHasCurrentLoadView.setVisibility(View.VISIBLE);
                        mNoCurrentLoadView.setVisibility(View.GONE);
                        boolean bannerEnabled = DrayUtils.maybeEnableBanner(mActionBannerView, mCurrentLoad, mCurrentLocation);
                        mActionBannerView.setEnabled(bannerEnabled);
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                }
                NetworkResponse response = error.networkResponse;
                mHasCurrentLoadView.setVisibility(View.GONE);
                mNoCurrentLoadView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                // Clearing mCurrentLoad keeps onResume and the location receiver from recomputing
                // the banner for a load no longer shown.
                mCurrentLoad = null;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("has_current_load", false);
                editor.remove("cached_load");
                editor.apply();
            }
        }
    }

    /**
     * Reads response.routes[0].geometry.coordinates, a list of GeoJSON [longitude, latitude]
     * pairs, and turns each pair into a LatLng with index 1 as latitude and index 0 as longitude.
     */
    private class GetPolylineListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONArray coordinates = (JSONArray) ((JSONObject) (((JSONObject) (((JSONArray) response.get("routes")).get(0))).get("geometry"))).get("coordinates");
                ArrayList<LatLng> points = new ArrayList<>();
                for (int i=0; i<coordinates.length(); i++) {
                    JSONArray longLat = (JSONArray) (coordinates.get(i));
                    Double doubleLat;
                    Double doubleLong;
                    try {
                        // A value the JSON parser did not return as a Double raises
                        // ClassCastException, and only that point is skipped.
                        doubleLat = (Double) (longLat.get(1));
                        doubleLong = (Double) (longLat.get(0));
                        points.add(new LatLng(doubleLat, doubleLong));
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Route errors are only logged and leave the screen as it is.
     */
    private class GetPolylineErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    }

    /**
     * Binds the load's next action into the NEXT STOP view; a null load leaves every view as it
     * was.
     */
    private void updateViewWithLoad(Load load) {
        if (load != null) {
            List<LoadAction> loadActions = load.getOffer().getLoadaction_set();
            mNextStopView.bindLoadAction(load.getNext_load_action());
            mNextStopView.setTitle("NEXT STOP");
            mNextStopView.setVisibility(View.VISIBLE);
        }
    }
}

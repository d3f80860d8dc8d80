/*
 * Hosts a Google map inside a compound view and draws pick and drop markers for either a load or
 * an offer, plus an optional route line. Construction inflates the layout, decodes the two marker
 * icons, wires the toggle switch and asks the activity's map fragment for its map asynchronously.
 * Data given through the setters or update methods is kept in fields, so onMapReady can draw it if
 * the map arrives later. Each redraw first removes the markers kept in mMapMarkers and then adds
 * the new ones. Camera fitting waits for the map-loaded callback. While a touch is in progress,
 * the parent scroll view and swipe refresh are kept from taking it.
 */
package proj.dray.com.dray.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.Offer;

public class MapView extends RelativeLayout implements OnMapReadyCallback {

    /**
     * Looked up in the hosting activity's layout rather than inflated by this view; it supplies
     * the GoogleMap and is removed in onDestroyView.
     */
    private MapFragment mCurrentLoadMap;
    /**
     * Null until onMapReady runs; each public drawing method checks it and otherwise only stores
     * its data for onMapReady to draw.
     */
    private GoogleMap mGoogleMap;
    private Switch mToggleMapSwitch;
    /**
     * Markers this view has added, kept so each redraw can take them off the map before adding the
     * new set.
     */
    private List<Marker> mMapMarkers;
    /**
     * Last route line drawn; its points are reused to redraw it when the switch is turned off
     * again.
     */
    private Polyline mRoutePolyline;
    private TextView mMapCurrentText;
    private TextView mMapFullText;

    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Bitmap mPickBitmap;
    private Bitmap mDropBitmap;

    /**
     * When set, it is added to the camera bounds for a load, so the view frames both the device
     * position and the stops.
     */
    private Location mCurrentLocation;
    private Load mLoad;
    private Offer mOffer;
    /**
     * Stays null until setMapType is called, and onMapReady then treats it like OTHER.
     */
    private MapType mMapType;

    public enum MapType {
        CURRENT,
        OTHER
    }

    public MapView(Context context) {
        super(context);
        init(null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The layout is attached to this view, so the switch and labels are found under the
        // inflated root.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mapView = inflater.inflate(R.layout.map_view, this, true);

        // Decoded once here and rescaled each time a marker is built.
        mPickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_icon);
        mDropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_icon);

        mMapMarkers = new ArrayList<>();

        mToggleMapSwitch = (Switch) mapView.findViewById(R.id.map_toggle);
        mMapCurrentText = (TextView) mapView.findViewById(R.id.map_current_text);
        mMapFullText = (TextView) mapView.findViewById(R.id.map_full_text);

        // Checked means only the load's next action is drawn; unchecked shows every action of the
        // load's offer. The listener does nothing without both a map and a load, so a view showing
        // only an offer ignores the switch.
        mToggleMapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mGoogleMap != null && mLoad != null) {
                    updateMapWithLoad(mGoogleMap, mLoad, isChecked, false);

                    // While checked the route is hidden; when unchecked, the points of the last
                    // line are handed to setRoutePolyline, which draws them only because the
                    // switch is now off.
                    if (mRoutePolyline != null) {
                        if (isChecked) {
                            mRoutePolyline.remove();
                        } else {
                            setRoutePolyline(mRoutePolyline.getPoints());
                        }
                    }
                }
            }
        });

        // getContext() must be an Activity whose layout holds a MapFragment with this id; the map
        // is delivered later to onMapReady.
        mCurrentLoadMap = (MapFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.map_container);
        mCurrentLoadMap.getMapAsync(this);
    }

    // Keeps the parent scroll view and swipe-to-refresh from taking map gestures
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down the parent scroll view is told not to intercept and refresh is switched off, so
        // a drag pans the map; up or cancel turns refresh back on. The event is always passed on
        // to super afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("DrayDebug", "Action Down");
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                }

                break;

            case MotionEvent.ACTION_UP:
                Log.d("DrayDebug", "Action Up");
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(true);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d("DrayDebug", "Action Cancel");
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(true);
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The my-location layer is enabled only here, so setMapType(CURRENT) must come before the
        // map is ready to have this effect.
        if (mMapType == MapType.CURRENT) {
            mGoogleMap.setMyLocationEnabled(true);
        }

        // A stored load takes precedence over a stored offer, and the first fit moves the camera
        // without animation.
        if (mLoad != null) {
            updateMapWithLoad(googleMap, mLoad, mToggleMapSwitch.isChecked(), false);
        } else if (mOffer != null) {
            updateMapWithOffer(googleMap, mOffer, false);
        }
    }

    /**
     * Only stores the load; nothing is drawn until onMapReady or a later update call.
     */
    public void setLoad(Load load) {
        this.mLoad = load;
    }

    public void setOffer(Offer offer) {
        this.mOffer = offer;
    }

    public void setMapType(MapType mapType) {
        this.mMapType = mapType;

        // Any type other than CURRENT, null included, hides the labels and the switch.
        if (mMapType != MapType.CURRENT) {
            mMapCurrentText.setVisibility(GONE);
            mMapFullText.setVisibility(GONE);
            mToggleMapSwitch.setVisibility(GONE);
        } else {
            mMapCurrentText.setVisibility(VISIBLE);
            mMapFullText.setVisibility(VISIBLE);
            mToggleMapSwitch.setVisibility(VISIBLE);
        }
    }

    public void setParentScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public void setParentSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * The fragment is removed only while it is resumed; otherwise it is left in the activity.
     */
    public void onDestroyView() {
        if(mCurrentLoadMap.isResumed()) {
            ((Activity)getContext()).getFragmentManager().beginTransaction().remove(mCurrentLoadMap).commit();
        }
    }

    /**
     * Stores the offer so onMapReady can draw it if the map is not ready yet; with a map, it
     * redraws the markers and refits the camera.
     */
    public void updateMapWithOffer(@NonNull Offer offer) {
        this.mOffer = offer;

        if (mGoogleMap != null) {
            updateMapWithOffer(mGoogleMap, offer, false);
        }
    }

    /**
     * Same as updateMapWithOffer but leaves the camera where it is.
     */
    public void updateMarkersWithOffer(@NonNull Offer offer) {
        this.mOffer = offer;

        if (mGoogleMap != null) {
            replaceMarkersWithOffer(mGoogleMap, offer);
        }
    }

    /**
     * Replaces the markers according to the switch state and refits the camera, including
     * currentLocation when it is not null.
     */
    public void updateMapWithLoad(@NonNull Load load, Location currentLocation) {
        this.mLoad = load;
        this.mCurrentLocation = currentLocation;

        if (mGoogleMap != null) {
            updateMapWithLoad(mGoogleMap, load, mToggleMapSwitch.isChecked(), false);
        }
    }

    /**
     * Redraws the markers only; the stored location is used by the next camera fit.
     */
    public void updateMarkersWithLoad(@NonNull Load load, Location currentLocation) {
        this.mLoad = load;
        this.mCurrentLocation = currentLocation;

        if (mGoogleMap != null) {
            replaceMarkersWithLoad(mGoogleMap, load, mToggleMapSwitch.isChecked());
        }
    }

    private void updateMapWithOffer(@NonNull final GoogleMap map, @NonNull final Offer offer, final boolean shouldAnimateCamera) {
        replaceMarkersWithOffer(map, offer);

        // The fit waits for the map to load because newLatLngBounds with padding needs a map that
        // has been laid out. Setting this callback replaces any earlier one, so only the latest
        // fit runs.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                // An empty action set leaves the builder with no points, and build() then throws
                // IllegalStateException.
                for (LoadAction loadAction : offer.getLoadaction_set()) {
                    boundsBuilder.include(new LatLng(loadAction.getLatitude(), loadAction.getLongitude()));
                }

                LatLngBounds bounds = boundsBuilder.build();
                // Keeps a 50 dp margin between the outermost points and the edges of the map.
                int padding = DrayUtils.convertDpToPixel(getContext(), 50);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                if (shouldAnimateCamera) {
                    map.animateCamera(cu);
                } else {
                    map.moveCamera(cu);
                }
            }
        });
    }

    private void replaceMarkersWithOffer(@NonNull GoogleMap map, @NonNull Offer offer) {
        // Old markers are removed and the new ones kept, as in replaceMarkersWithLoad.
        for (Marker marker : mMapMarkers) {
            marker.remove();
        }

        mMapMarkers.clear();

        // Type 1 gets the pick icon and a "Pick:" title, type 2 the drop icon and a "Drop:" title;
        // any other type adds no marker. Icon sides are divided by BITMAP_DOWNSIZE with integer
        // division, so a divisor of 3 turns a 100-pixel side into 33.
        for(LoadAction loadaction : offer.getLoadaction_set()) {
            switch (loadaction.getType()) {
                case 1:

                    mMapMarkers.add(map.addMarker(new MarkerOptions()
                            .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                            .title("Pick: " + loadaction.getCity())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mPickBitmap, mPickBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mPickBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false)))));

                    break;

                case 2:

                    mMapMarkers.add(map.addMarker(new MarkerOptions()
                            .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                            .title("Drop: " + loadaction.getCity())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mDropBitmap, mDropBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mDropBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false)))));

                    break;
            }
        }
    }

    private void updateMapWithLoad(@NonNull final GoogleMap map, @NonNull final Load load, final boolean onlyShowNextAction, final boolean shouldAnimateCamera) {
        replaceMarkersWithLoad(map, load, onlyShowNextAction);

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                // With only the next action and a known location, the bounds hold two points;
                // without a location, they shrink to that single point.
                if (onlyShowNextAction) {
                    LoadAction loadaction = load.getNext_load_action();
                    boundsBuilder.include(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()));
                } else {
                    for (LoadAction loadaction : load.getOffer().getLoadaction_set()) {
                        boundsBuilder.include(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()));
                    }
                }

                // mCurrentLocation is read when the callback runs, so a location stored after
                // scheduling is still included.
                if (mCurrentLocation != null) {
                    boundsBuilder.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                }

                LatLngBounds bounds = boundsBuilder.build();
                int padding = DrayUtils.convertDpToPixel(getContext(), 50);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                if (shouldAnimateCamera) {
                    map.animateCamera(cu);
                } else {
                    map.moveCamera(cu);
                }
            }
        });
    }

    /**
     * Takes the map as a parameter; the next-action branch draws at most one marker, and the other
     * branch draws one per pick or drop action of the load's offer.
     */
    public void replaceMarkersWithLoad(@NonNull GoogleMap map, @NonNull Load load, boolean onlyShowNextAction) {
        for (Marker marker : mMapMarkers) {
            marker.remove();
        }

        mMapMarkers.clear();

        if (onlyShowNextAction) {
            LoadAction loadaction = load.getNext_load_action();

            switch (loadaction.getType()) {
                case 1:

                    Marker pickMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                            .title("Pick: " + loadaction.getCity())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mPickBitmap, mPickBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mPickBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false))));

                    mMapMarkers.add(pickMarker);

                    break;

                case 2:

                    Marker dropMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                            .title("Drop: " + loadaction.getCity())
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mDropBitmap, mDropBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mDropBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false))));

                    mMapMarkers.add(dropMarker);

                    break;
            }
        } else {
            for(LoadAction loadaction : load.getOffer().getLoadaction_set()) {
                switch (loadaction.getType()) {
                    case 1:

                        Marker pickMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                                .title("Pick: " + loadaction.getCity())
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mPickBitmap, mPickBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mPickBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false))));

                        mMapMarkers.add(pickMarker);

                        break;

                    case 2:

                        Marker dropMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(loadaction.getLatitude(), loadaction.getLongitude()))
                                .title("Drop: " + loadaction.getCity())
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mDropBitmap, mDropBitmap.getWidth() / DrayConstants.BITMAP_DOWNSIZE, mDropBitmap.getHeight() / DrayConstants.BITMAP_DOWNSIZE, false))));

                        mMapMarkers.add(dropMarker);

                        break;
                }
            }
        }
    }

    public void setRoutePolyline(List<LatLng> routeCoordinates) {
        PolylineOptions polylineOptions = new PolylineOptions();

        for (LatLng coord : routeCoordinates) {
            polylineOptions.add(coord);
        }

        // The line is 5 dp wide in pixels, so a density of 2.0 gives 10 pixels.
        float width = 5 * getResources().getDisplayMetrics().density;
        polylineOptions.width(width);
        polylineOptions.color(getResources().getColor(R.color.dray_red));

        // While the switch is checked the call does nothing, and the given points are not kept.
        if (!mToggleMapSwitch.isChecked()) {
            // The previous line is removed first, so at most one route is on the map; mGoogleMap
            // must already be set for the add below.
            if (mRoutePolyline != null) {
                mRoutePolyline.remove();
            }

            mRoutePolyline = mGoogleMap.addPolyline(polylineOptions);
        }
    }
}

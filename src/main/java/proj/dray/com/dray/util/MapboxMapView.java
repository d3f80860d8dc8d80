/*
 * Wraps a Mapbox map in a layout that shows a load's or an offer's pick and drop stops as markers,
 * can draw a route line, and moves the camera to frame the stops. The host forwards its lifecycle
 * events through the onMapbox methods and pushes data with the load or offer update methods. Every
 * change to the map is queued through getMapAsync, so it runs only once the map is ready. The
 * tracked marker list and route polyline are state shared by these methods: each replace call
 * removes the markers the previous one added. A switch, shown only for the CURRENT map type,
 * narrows a load's display to its next action and hides the route line.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.Offer;

public class MapboxMapView extends RelativeLayout {
    private com.mapbox.mapboxsdk.maps.MapView mMapView;

    private Offer mOffer;
    /**
     * Last load passed in; the switch listener reads it to redraw, and toggling does nothing while
     * it is null.
     */
    private Load mLoad;
    /**
     * Last device location given to the load update methods; when non-null it is added to the
     * camera bounds so the driver stays in view.
     */
    private Location mCurrentLocation;
    /**
     * Markers added by the most recent replace call; the next replace call removes exactly these
     * from the map.
     */
    private List<Marker> mMapMarkers;
    /**
     * Route line that is drawn now or was drawn last; the object is kept after removal so its
     * points can be redrawn when the switch is unchecked.
     */
    private Polyline mRoutePolyline;

    /**
     * Built once in init at the density-scaled size and reused for every marker.
     */
    private Icon mPickIcon;
    private Icon mDropIcon;
    private Icon mDoneIcon;

    /**
     * When checked, a load shows only its next action and no route line is drawn.
     */
    private Switch mToggleMapSwitch;
    private TextView mMapCurrentText;
    private TextView mMapFullText;

    /**
     * Icon edge in dp. init() scales it by screen density, so at density 2.0 each icon is 70 x
     * 70 px, and at 1.5 it is 52.5, truncated to 52 px.
     */
    private static final int MAP_ICON_SIZE = 35;
    /**
     * Zoom limits, applied to the map once it is ready.
     */
    private static final int MAP_MIN_ZOOM = 3;
    private static final int MAP_MAX_ZOOM = 16;

    public enum MapType {
        // Display the offer the driver is in the progress of completing
        CURRENT,
        // Display anything other than the offer the driver is in the progress of completing
        OTHER
    }

    /**
     * Stays null until setMapType is called; the labels, the switch and the map height keep their
     * layout-file values until then.
     */
    private MapType mMapType;

    private Context mContext;

    /**
     * May be null; every callback is guarded.
     */
    private MapboxMapView.OnTouchListener mListener;

    /**
     * Lets a host learn when a touch on the map begins and when it ends.
     */
    public interface OnTouchListener {
        void onStartAction();
        void onEndAction();
    }

    /**
     * Each constructor stores the context before calling init, because init reads mContext to
     * build the icon factory and load the drawables.
     */
    public MapboxMapView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public MapboxMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public MapboxMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Inflates the layout into this view, sets up the map asynchronously, reports touches, builds
     * the three marker icons and wires the switch; each constructor runs it once.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.mapbox_map_view, this, true);

        mMapView = (com.mapbox.mapboxsdk.maps.MapView) view.findViewById(R.id.mapbox_map);
        // The style is set before the ready callback is queued, so the first map shown uses it.
        mMapView.setStyleUrl("mapbox://styles/mapbox/light-v8");
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.setMinZoom(MAP_MIN_ZOOM);
                mapboxMap.setMaxZoom(MAP_MAX_ZOOM);
                if (DrayUtils.checkLocationPermission(getContext())) {
                    mapboxMap.setMyLocationEnabled(true);
                }
            }
        });
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is not masked, so secondary-pointer events carry index bits, match no
                // case and fire no callback.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mListener != null) {
                            mListener.onStartAction();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.onEndAction();
                        }
                        break;
                    // A cancel, for example when a parent view takes over the gesture, also
                    // reports an end, so the host is not left waiting after a start.
                    case MotionEvent.ACTION_CANCEL:
                        if (mListener != null) {
                            mListener.onEndAction();
                        }
                        break;
                }
                return mMapView.onTouchEvent(event);
            }
        });

        // Created before any replace call can be queued, since the queued callbacks iterate it.
        mMapMarkers = new ArrayList<>();

        IconFactory iconFactory = IconFactory.getInstance(mContext);
        Drawable pickDrawable = ContextCompat.getDrawable(mContext, R.drawable.pick_icon);
        Drawable dropDrawable = ContextCompat.getDrawable(mContext, R.drawable.drop_icon);
        Drawable doneDrawable = ContextCompat.getDrawable(mContext, R.drawable.green_check_big);
        float mapIconSize = MAP_ICON_SIZE * getResources().getDisplayMetrics().density;
        mPickIcon = iconFactory.fromDrawable(pickDrawable, (int) mapIconSize, (int) mapIconSize);
        mDropIcon = iconFactory.fromDrawable(dropDrawable, (int) mapIconSize, (int) mapIconSize);
        mDoneIcon = iconFactory.fromDrawable(doneDrawable, (int) mapIconSize, (int) mapIconSize);

        mToggleMapSwitch = (Switch) view.findViewById(R.id.mapbox_toggle);

        mMapCurrentText = (TextView) view.findViewById(R.id.mapbox_current_text);
        mMapFullText = (TextView) view.findViewById(R.id.mapbox_full_text);

        mToggleMapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mLoad != null) {
                    updateMapWithLoad(mLoad, isChecked, false);
                    if (mRoutePolyline != null) {
                        if (isChecked) {
                            mRoutePolyline.remove();
                        } else {
                            // The switch is now unchecked, so setRoutePolyline goes on to draw. It
                            // reuses the points of the line removed earlier, and mRoutePolyline is
                            // replaced once the map callback runs.
                            setRoutePolyline(mRoutePolyline.getPoints());
                        }
                    }
                }
            }
        });
    }

    public void setListener(MapboxMapView.OnTouchListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the load; nothing is redrawn until the switch is toggled or an update method
     * runs.
     */
    public void setLoad(Load load) {
        mLoad = load;
    }

    public void setOffer(Offer offer) {
        mOffer = offer;
    }

    /**
     * Non-CURRENT types hide the labels and the switch and set the map to 200 dp tall; CURRENT
     * shows them at 250 dp. Each call installs new RelativeLayout params with no positioning
     * rules.
     */
    public void setMapType(MapType mapType) {
        mMapType = mapType;
        if (mMapType != MapType.CURRENT) {
            mMapCurrentText.setVisibility(GONE);
            mMapFullText.setVisibility(GONE);
            mToggleMapSwitch.setVisibility(GONE);
            mMapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DrayUtils.convertDpToPixel(mContext, 200)));
        } else {
            mMapCurrentText.setVisibility(VISIBLE);
            mMapFullText.setVisibility(VISIBLE);
            mToggleMapSwitch.setVisibility(VISIBLE);
            mMapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DrayUtils.convertDpToPixel(mContext, 250)));
        }
    }

    /**
     * The host calls these from its matching lifecycle callbacks; Mapbox's MapView expects
     * onCreate before the others and onDestroy last.
     */
    public void onMapboxCreate(Bundle savedInstanceState){
        mMapView.onCreate(savedInstanceState);
    }
    public void onMapboxResume() {
        mMapView.onResume();
    }

    public void onMapboxPause(){
        mMapView.onPause();
    }

    public void onMapboxLowMemory(){
       mMapView.onLowMemory();
    }

    public void onMapboxDestroy(){
        mMapView.onDestroy();
    }

    public void onMapboxSaveInstanceState(Bundle outState){
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Builds a 3.0-width line in the app's red through the coordinates in order. While the switch
     * is checked the call does nothing and the coordinates are not stored, so a route set in that
     * mode does not appear when the switch is later unchecked.
     */
    public void setRoutePolyline(List<LatLng> coordinates) {
        final PolylineOptions polylineOptions = new PolylineOptions();
        for (LatLng coordinate : coordinates) {
            polylineOptions.add(coordinate);
        }
        polylineOptions.width(3.0f);
        polylineOptions.color(getResources().getColor(R.color.dray_red));
        if (!mToggleMapSwitch.isChecked()) {
            // Removes the line tracked now, before the new one is queued, so a redraw does not
            // leave the old line beside it.
            if (mRoutePolyline != null) {
                mRoutePolyline.remove();
            }
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                     mRoutePolyline = mapboxMap.addPolyline(polylineOptions);
                }
            });
        }
    }

    /**
     * Stores the load and location, then redraws markers and camera in the mode the switch
     * currently selects.
     */
    public void updateMapWithLoad(@NonNull Load load, Location location) {
        mLoad = load;
        mCurrentLocation = location;
        updateMapWithLoad(load, mToggleMapSwitch.isChecked(), false);
    }

    /**
     * Like updateMapWithLoad, but only the markers are replaced and the camera stays where it is.
     */
    public void updateMarkersWithLoad(@NonNull Load load, Location location) {
        mLoad = load;
        mCurrentLocation = location;
        replaceMarkersWithLoad(load, mToggleMapSwitch.isChecked());
    }

    /**
     * Queues the marker replacement, collects the points to frame and queues the camera move. The
     * points are either the next action alone or every action of the load's offer, plus the
     * current location when known. For example, the next action plus a known location gives 2
     * points and a bounds fit, while the next action with no location gives 1 point and a centred
     * view.
     */
    private void updateMapWithLoad(@NonNull Load load, boolean onlyShowNextAction, boolean shouldAnimateCamera) {

        // Update drop and pick icons
        replaceMarkersWithLoad(load, onlyShowNextAction);

        final ArrayList<LatLng> points = new ArrayList<>();
        if (onlyShowNextAction) {
            LoadAction action = load.getNext_load_action();
            points.add(new LatLng(action.getLatitude(), action.getLongitude()));
        } else {
            for (LoadAction action : load.getOffer().getLoadaction_set()) {
                points.add(new LatLng(action.getLatitude(), action.getLongitude()));
            }
        }
        if (mCurrentLocation != null) {
            points.add(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }

        // Both values come from DrayUtils.convertDpToPixel; the top gets twice the side and bottom
        // padding in dp, which leaves extra room above the stops.
        final int padding = DrayUtils.convertDpToPixel(getContext(), 50);
        final int topPadding = DrayUtils.convertDpToPixel(getContext(), 100);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

                for (LatLng p : points) {
                    latLngBoundsBuilder.include(p);
                }

                // Two or more points are fitted inside padded bounds. A single point would give
                // zero-size bounds, so the camera centres on it at fixed zoom 4 instead. With no
                // points the camera does not move.
                if (points.size() > 1) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), padding, topPadding, padding, padding);
                    mapboxMap.animateCamera(cu);
                } else if (points.size() == 1) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(0)).zoom(4).build();
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Type 1 actions get the pick icon and type 2 the drop icon; any other type gets no marker.
     * Titles read "Pick: " or "Drop: " followed by city and state code, and snippets join both
     * street-address lines with a space.
     */
    public void replaceMarkersWithLoad(@NonNull final Load load, final boolean onlyShowNextAction) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                // Removal runs inside the callback, so queued calls each clear what the previous
                // one added. Other markers and the route line are never touched here.
                for (Marker marker : mMapMarkers) {
                    mapboxMap.removeAnnotation(marker);
                }

                mMapMarkers.clear();

                if (onlyShowNextAction) {
                    LoadAction action = load.getNext_load_action();
                    // In next-action mode, an action of any other type leaves the map with no stop
                    // markers.
                    switch (action.getType()) {
                        case 1: // pick
                            Marker pickMarker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                    .title("Pick: " + action.getCity() + ", " + action.getState_code())
                                    .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                    .icon(mPickIcon));
                            mMapMarkers.add(pickMarker);
                            break;
                        case 2: // drop
                            Marker dropMarker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                    .title("Drop: " + action.getCity() + ", " + action.getState_code())
                                    .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                    .icon(mDropIcon));
                            mMapMarkers.add(dropMarker);
                            break;
                    }
                } else {
                    // Markers are added in the order of the offer's action set.
                    for (LoadAction action : load.getOffer().getLoadaction_set()) {
                        switch (action.getType()) {
                            case 1: // pick
                                Marker pickMarker = mapboxMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                        .title("Pick: " + action.getCity() + ", " + action.getState_code())
                                        .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                        .icon(mPickIcon));
                                mMapMarkers.add(pickMarker);
                                break;
                            case 2: // drop
                                Marker dropMarker = mapboxMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                        .title("Drop: " + action.getCity() + ", " + action.getState_code())
                                        .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                        .icon(mDropIcon));
                                mMapMarkers.add(dropMarker);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Follows the same path as the load version, but always shows every action of the offer and
     * never includes the current location. An offer with one pick and one drop gives 2 points, so
     * the camera fits both.
     */
    public void updateMapWithOffer(@NonNull Offer offer) {
        mOffer = offer;

        // Update drop and pick icons
        replaceMarkersWithOffer(offer);

        final ArrayList<LatLng> points = new ArrayList<>();
        for (LoadAction action : offer.getLoadaction_set()) {
            points.add(new LatLng(action.getLatitude(), action.getLongitude()));
        }

        final int padding = DrayUtils.convertDpToPixel(getContext(), 50);
        final int topPadding = DrayUtils.convertDpToPixel(getContext(), 100);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

                for (LatLng p : points) {
                    latLngBoundsBuilder.include(p);
                }

                if (points.size() > 1) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), padding, topPadding, padding, padding);
                    mapboxMap.animateCamera(cu);
                } else if (points.size() == 1) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(0)).zoom(4).build();
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Replaces markers only; the camera keeps its position.
     */
    public void updateMarkersWithOffer(@NonNull Offer offer) {
        mOffer = offer;
        replaceMarkersWithOffer(offer);
    }

    /**
     * Shares mMapMarkers with the load path, so offer markers and load markers replace each other.
     */
    private void replaceMarkersWithOffer(@NonNull final Offer offer) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                for (Marker marker : mMapMarkers) {
                    mapboxMap.removeAnnotation(marker);
                }

                mMapMarkers.clear();

                for (LoadAction action : offer.getLoadaction_set()) {
                    switch (action.getType()) {
                        case 1: // pick
                            Marker pickMarker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                    .title("Pick: " + action.getCity() + ", " + action.getState_code())
                                    .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                    .icon(mPickIcon));
                            mMapMarkers.add(pickMarker);
                            break;
                        case 2: // drop
                            Marker dropMarker = mapboxMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(action.getLatitude(), action.getLongitude()))
                                    .title("Drop: " + action.getCity() + ", " + action.getState_code())
                                    .snippet(action.getStreet_address_1() + " " + action.getStreet_address_2())
                                    .icon(mDropIcon));
                            mMapMarkers.add(dropMarker);
                            break;
                    }
                }
            }
        });
    }
}

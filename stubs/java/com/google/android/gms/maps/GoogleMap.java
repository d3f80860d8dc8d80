// Stand-in for Google Maps' GoogleMap (Play services are a host app on the device): it draws
// nothing and keeps its markers, polylines and camera as state that can be read back.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private LatLngBounds mCameraBounds;
    private int mCameraPadding;
    private boolean mMyLocationEnabled;
    private OnMapLoadedCallback mLoadedCallback;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** Nothing is drawn, so the map counts as loaded on the next turn of the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback pending = mLoadedCallback;
                mLoadedCallback = null;
                if (pending != null) {
                    pending.onMapLoaded();
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraBounds = update.getBounds();
        mCameraPadding = update.getPadding();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Called by Marker.remove() and Polyline.remove(). */
    public void removeOverlay(Object overlay) {
        mMarkers.remove(overlay);
        mPolylines.remove(overlay);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    public LatLngBounds getCameraBounds() {
        return mCameraBounds;
    }

    public int getCameraPadding() {
        return mCameraPadding;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }
}

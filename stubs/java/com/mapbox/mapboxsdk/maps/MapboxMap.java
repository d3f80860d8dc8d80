// Stand-in for Mapbox's MapboxMap (the real one drives a native renderer built for phones):
// it draws nothing and keeps its markers, polylines and camera as state that can be read back.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private double mMinZoom = 0;
    private double mMaxZoom = 20;
    private CameraPosition mCameraPosition;
    private LatLngBounds mCameraBounds;
    private boolean mMyLocationEnabled;

    MapboxMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMinZoom(double minZoom) {
        mMinZoom = minZoom;
    }

    public void setMaxZoom(double maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void removeAnnotation(Marker marker) {
        mMarkers.remove(marker);
    }

    public void removeAnnotation(Polyline polyline) {
        mPolylines.remove(polyline);
    }

    /**
     * A position update moves the camera there, its zoom kept within the min and max zoom. A bounds
     * update centres the camera on the bounds and keeps them as the area fitted; with no screen to
     * measure, the zoom is left as it was.
     */
    public void animateCamera(CameraUpdate update) {
        LatLngBounds bounds = update.getBounds();
        if (bounds != null) {
            double zoom = mCameraPosition != null ? mCameraPosition.zoom : mMinZoom;
            mCameraPosition = new CameraPosition(bounds.getCenter(), zoom);
            mCameraBounds = bounds;
        } else {
            CameraPosition position = update.getCameraPosition();
            double zoom = Math.max(mMinZoom, Math.min(mMaxZoom, position.zoom));
            mCameraPosition = new CameraPosition(position.target, zoom);
            mCameraBounds = null;
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    /** Null until the camera is first moved. */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** The bounds last fitted, or null when the last move went to a position. */
    public LatLngBounds getCameraBounds() {
        return mCameraBounds;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }
}

// Stand-in for Mapbox's PolylineOptions (the Mapbox map needs a native renderer built for phones).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a polyline's points, width and color; getPoints hands back a copy.
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth;
    private int mColor;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}

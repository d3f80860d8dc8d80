// Stand-in for Mapbox's Polyline (the Mapbox map needs a native renderer built for phones): it is
// on its map until removed, and keeps its points after that.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

public final class Polyline {
    private final MapboxMap mMap;
    private final PolylineOptions mOptions;

    public Polyline(MapboxMap map, PolylineOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.removeAnnotation(this);
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public float getWidth() {
        return mOptions.getWidth();
    }

    public int getColor() {
        return mOptions.getColor();
    }
}

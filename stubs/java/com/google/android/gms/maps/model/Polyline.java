// Stand-in for Google Maps' Polyline (Play services are a host app on the device): it belongs to
// a GoogleMap's polyline list until removed, and keeps its points after that.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final PolylineOptions mOptions;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mOptions.getPoints());
    }

    public float getWidth() {
        return mOptions.getWidth();
    }

    public int getColor() {
        return mOptions.getColor();
    }
}

// Stand-in for Google Maps' Marker (Play services are a host app on the device): it belongs to a
// GoogleMap's marker list until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }
}

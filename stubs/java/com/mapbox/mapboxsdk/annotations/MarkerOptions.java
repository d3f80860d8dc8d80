// Stand-in for Mapbox's MarkerOptions (the Mapbox map needs a native renderer built for phones).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private Icon mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        mIcon = icon;
        return this;
    }

    /** The marker these options describe; MapboxMap.addMarker puts it on the map. */
    public Marker getMarker() {
        return new Marker(mPosition, mTitle, mSnippet, mIcon);
    }
}

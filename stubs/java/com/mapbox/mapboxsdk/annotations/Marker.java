// Stand-in for Mapbox's Marker (the Mapbox map needs a native renderer built for phones).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final Icon mIcon;

    Marker(LatLng position, String title, String snippet, Icon icon) {
        mPosition = position;
        mTitle = title;
        mSnippet = snippet;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Icon getIcon() {
        return mIcon;
    }
}

// Stand-in for Mapbox's CameraUpdate (the Mapbox map needs a native renderer built for phones):
// either a position to move to, or bounds to fit with padding (left, top, right, bottom).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int[] mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int[] padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    /** Null for a bounds update. */
    public CameraPosition getCameraPosition() {
        return mPosition;
    }

    /** Null for a position update. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int[] getPadding() {
        return mPadding.clone();
    }
}

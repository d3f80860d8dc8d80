// Stand-in for Mapbox's CameraUpdateFactory (the Mapbox map needs a native renderer built for phones).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, new int[4]);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        return new CameraUpdate(null, bounds, new int[] {paddingLeft, paddingTop, paddingRight, paddingBottom});
    }
}

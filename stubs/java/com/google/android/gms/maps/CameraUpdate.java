// Stand-in for Google Maps' CameraUpdate (Play services are a host app on the device):
// the bounds to fit and the padding around them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        mBounds = bounds;
        mPadding = padding;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int getPadding() {
        return mPadding;
    }
}

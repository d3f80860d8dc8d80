// Stand-in for Mapbox's marker Icon (the Mapbox map needs a native renderer built for phones):
// the bitmap a marker would show.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public final class Icon {
    private final Bitmap mBitmap;

    Icon(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

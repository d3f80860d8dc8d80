// Stand-in for Mapbox's IconFactory (the Mapbox map needs a native renderer built for phones):
// a drawable becomes a bitmap of the size asked for.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class IconFactory {
    private static IconFactory sInstance;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconFactory();
        }
        return sInstance;
    }

    public Icon fromDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new Icon(bitmap);
    }
}

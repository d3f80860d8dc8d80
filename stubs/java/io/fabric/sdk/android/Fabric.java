// Stand-in for Fabric (a crash and analytics service served at no version): starting it only
// logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getName());
        }
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}

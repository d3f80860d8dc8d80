// Stand-in for Flurry analytics (served versions lack init(Context, String)): starting it only
// writes to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i("FlurryAgent", "init for " + context.getPackageName() + " with key " + apiKey);
    }
}

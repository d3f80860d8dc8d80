// Stand-in for Google Analytics' hit builders (Play services are a host app on the device):
// a hit is a plain map of its fields, logged by Tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hit_type", "screenview");
            return hit;
        }
    }
}

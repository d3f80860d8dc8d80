// Stand-in for the fused location listener of Play services (a host app on the device).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

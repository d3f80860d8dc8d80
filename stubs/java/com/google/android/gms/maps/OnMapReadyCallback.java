// Stand-in for Google Maps' ready callback (Play services are a host app on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

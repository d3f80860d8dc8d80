// Stand-in for Mapbox's ready callback (the Mapbox map needs a native renderer built for phones).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}

// Stand-in for Mapbox's UiSettings (the Mapbox map needs a native renderer built for phones):
// which overlays the map would show.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean mLogoEnabled = true;
    private boolean mAttributionEnabled = true;

    UiSettings() {
    }

    public void setLogoEnabled(boolean enabled) {
        mLogoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        mAttributionEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return mLogoEnabled;
    }

    public boolean isAttributionEnabled() {
        return mAttributionEnabled;
    }
}

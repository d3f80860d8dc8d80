// Stand-in for Mapbox's LatLng (the Mapbox map needs a native renderer built for phones):
// a point in degrees.
package com.mapbox.mapboxsdk.geometry;

/**
 * Immutable degrees point; equality uses Double.compare, so NaN equals NaN and 0.0 differs from
 * -0.0.
 */
public class LatLng {
    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(mLatitude, other.mLatitude) == 0 && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(mLatitude).hashCode() * 31 + Double.valueOf(mLongitude).hashCode();
    }

    @Override
    public String toString() {
        return "LatLng(" + mLatitude + ", " + mLongitude + ")";
    }
}

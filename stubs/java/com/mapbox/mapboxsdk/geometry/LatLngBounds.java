// Stand-in for Mapbox's LatLngBounds (the Mapbox map needs a native renderer built for phones):
// the smallest box holding the points included.
package com.mapbox.mapboxsdk.geometry;

/**
 * Builder takes min and max of included latitudes and longitudes, throwing on build with none;
 * getCenter averages the corners, e.g. 10..20 gives 15.
 */
public class LatLngBounds {
    private final double mSouth;
    private final double mWest;
    private final double mNorth;
    private final double mEast;

    LatLngBounds(double south, double west, double north, double east) {
        mSouth = south;
        mWest = west;
        mNorth = north;
        mEast = east;
    }

    public LatLng getSouthWest() {
        return new LatLng(mSouth, mWest);
    }

    public LatLng getNorthEast() {
        return new LatLng(mNorth, mEast);
    }

    public LatLng getCenter() {
        return new LatLng((mSouth + mNorth) / 2, (mWest + mEast) / 2);
    }

    public static class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.getLatitude());
            mNorth = Math.max(mNorth, point.getLatitude());
            mWest = Math.min(mWest, point.getLongitude());
            mEast = Math.max(mEast, point.getLongitude());
            return this;
        }

        public LatLngBounds build() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(mSouth, mWest, mNorth, mEast);
        }
    }
}

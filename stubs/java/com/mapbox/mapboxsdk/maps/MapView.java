// Stand-in for Mapbox's MapView, whose renderer is a native library built for phones: a plain
// view that draws nothing. After onCreate the map is ready on the next turn of the main looper.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapboxMap mMap = new MapboxMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<OnMapReadyCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;
    private String mStyleUrl;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyleUrl(String styleUrl) {
        mStyleUrl = styleUrl;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    /** Runs the callback now when the map is ready, else once it is, in the order asked. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mReady) {
            callback.onMapReady(mMap);
        } else {
            mPending.add(callback);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                while (!mPending.isEmpty()) {
                    mPending.remove(0).onMapReady(mMap);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The map is gone: callbacks still waiting are dropped. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mPending.clear();
        mReady = false;
    }
}

/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.cache.plus;

import android.graphics.drawable.BitmapDrawable;

/**
 * Where an ImageLoader keeps the images it has fetched, keyed by URL.
 */
public interface ImageCache {

    BitmapDrawable getBitmap(String url);

    void putBitmap(String url, BitmapDrawable bitmap);

    void invalidateBitmap(String url);

    void clear();
}

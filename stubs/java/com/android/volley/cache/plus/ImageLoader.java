/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.cache.plus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

/**
 * Fetches images over HTTP (plain GET, no extra headers) through the queue and keeps them in the
 * given cache.
 */
public class ImageLoader {

    /**
     * Told at once, with the cached image or with none (isImmediate true), and again with the
     * image once it has been fetched (isImmediate false).
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * The image for one get() call; it is null until the image has arrived.
     */
    public static class ImageContainer {
        private BitmapDrawable mBitmap;

        ImageContainer(BitmapDrawable bitmap) {
            mBitmap = bitmap;
        }

        public BitmapDrawable getBitmap() {
            return mBitmap;
        }
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public ImageContainer get(final String requestUrl, final ImageListener listener) {
        BitmapDrawable cached = mCache.getBitmap(requestUrl);
        final ImageContainer container = new ImageContainer(cached);
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }

        Request<BitmapDrawable> request = new Request<BitmapDrawable>(Request.Method.GET, requestUrl,
                new Response.Listener<BitmapDrawable>() {
                    @Override
                    public void onResponse(BitmapDrawable bitmap) {
                        mCache.putBitmap(requestUrl, bitmap);
                        container.mBitmap = bitmap;
                        listener.onResponse(container, false);
                    }
                }, listener) {
            @Override
            protected Response<BitmapDrawable> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                if (bitmap == null) {
                    return Response.error(new VolleyError("Not an image: " + requestUrl));
                }
                // No cache entry: the images are kept in the ImageCache instead.
                return Response.success(new BitmapDrawable(Resources.getSystem(), bitmap), null);
            }
        };
        mRequestQueue.add(request);
        return container;
    }
}

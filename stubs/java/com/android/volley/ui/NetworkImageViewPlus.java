/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;

/**
 * An ImageView that shows an image loaded from a URL, the default image while there is none
 * and the error image when loading fails.
 */
public class NetworkImageViewPlus extends ImageView {

    private String mUrl;
    private int mDefaultImageId;
    private int mErrorImageId;

    public NetworkImageViewPlus(Context context) {
        super(context);
    }

    public NetworkImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        if (mUrl == null) {
            setImageResource(defaultImage);
        }
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Loads the image at url (the default image for none); a later call replaces an answer still
     * on its way.
     */
    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        if (url == null || url.isEmpty()) {
            setImageResource(mDefaultImageId);
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!url.equals(mUrl)) {
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageDrawable(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (url.equals(mUrl) && mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }
        });
    }
}

/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: what to send, how to parse the answer and whom to tell.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    private boolean mShouldCache = true;

    public Request(int method, String url, Response.Listener<T> listener,
                   Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    int getMethod() {
        return mMethod;
    }

    String getUrl() {
        return mUrl;
    }

    /**
     * Extra headers sent with the request; none by default.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * Whether a GET answer may be kept and reused for the same URL.
     */
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    boolean shouldCache() {
        return mShouldCache;
    }

    /**
     * The body to send, or null for none.
     */
    protected byte[] getBody() throws IOException {
        return null;
    }

    protected String getBodyContentType() {
        return null;
    }

    /**
     * Turns a 2xx answer into a result; runs on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}

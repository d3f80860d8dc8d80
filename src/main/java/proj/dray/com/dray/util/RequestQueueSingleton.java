package proj.dray.com.dray.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Holds the one request queue that every NetworkRequestManager adds its requests to.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton mInstance;

    private RequestQueue mRequestQueue;

    private RequestQueueSingleton() {
        mRequestQueue = new RequestQueue();
    }

    /**
     * The queue keeps nothing on disk, so the context is not held; a service may pass itself
     * before it is attached.
     */
    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton();
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}

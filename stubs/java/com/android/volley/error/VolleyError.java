/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version; plain Google Volley's ErrorListener takes
 * another VolleyError. Only what the app calls.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request. An answer outside 2xx is kept in networkResponse; otherwise it is null.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }
}

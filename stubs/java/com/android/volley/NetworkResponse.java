/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley;

import java.util.Map;

/**
 * Status, body and headers of one HTTP answer.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}

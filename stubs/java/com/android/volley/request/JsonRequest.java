/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request that sends an optional JSON body and parses a JSON answer.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mRequestBody;

    protected JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mRequestBody = requestBody;
    }

    @Override
    protected byte[] getBody() throws IOException {
        return mRequestBody == null ? null : mRequestBody.getBytes(UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Parses the body text of an answer into the result.
     */
    protected abstract T parseJson(String json) throws JSONException;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, charsetOf(response.headers));
            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
            return Response.success(parseJson(json), entry);
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }

    private static Charset charsetOf(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    try {
                        return Charset.forName(pair[1].trim());
                    } catch (IllegalArgumentException e) {
                        return UTF_8;
                    }
                }
            }
        }
        return UTF_8;
    }
}

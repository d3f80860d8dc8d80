/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.request;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends an optional JSON array; any 2xx answer whose body is a JSON array succeeds.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(int method, String url, JSONArray jsonRequest,
                            Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected JSONArray parseJson(String json) throws JSONException {
        return new JSONArray(json);
    }
}

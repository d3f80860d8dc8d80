/*
 * Stand-in for the Volley fork (com.android.volley with cache.plus, error, request and ui
 * packages), which no registry serves at any version. Only what the app calls.
 */
package com.android.volley.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an optional JSON object; any 2xx answer whose body is a JSON object succeeds.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }
}

package com.renriro.knshAudioBook.internet;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A failed request: either a transport failure or a failure to save what it fetched
 * (volleyError set), or a body that carried an "error" key (response set). Exactly one of the two
 * is non-null.
 */
public class ApiError {
    private VolleyError volleyError;
    private JSONObject response;

    public ApiError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public ApiError(JSONObject response) {
        this.response = response;
    }

    /**
     * Null for an answer that carried an "error" key; callers tell the two kinds apart by which
     * getter returns non-null.
     */
    public VolleyError getVolleyError() {
        return volleyError;
    }

    /**
     * The whole response body; its "error" object holds "code" and "message".
     */
    public JSONObject getResponse() {
        return response;
    }
}

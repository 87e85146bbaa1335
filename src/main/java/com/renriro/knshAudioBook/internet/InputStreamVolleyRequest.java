package com.renriro.knshAudioBook.internet;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request whose result is the raw response body, used for audio file downloads. Nothing is
 * cached, since the caller writes the bytes to its own file.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Set in the constructor so it already holds when the request is queued; the downloaded
        // bytes never take cache space.
        setShouldCache(false);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley skips this for a canceled request and otherwise calls it on its delivery thread,
        // the main thread by default.
        listener.onResponse(response);
    }
}

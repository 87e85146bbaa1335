/*
 * Receives Volley's successful JSON responses and handles each on a new background thread. A body
 * with an "error" key is posted to the main thread as an ApiError for the FailureHandler. Any
 * other body goes to handleResponse, which is empty here for subclasses to fill.
 */
package com.renriro.knshAudioBook.internet;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

public class ResponseListener implements Response.Listener<JSONObject>, ResponseInterface {
    private Context context;
    private FailureHandler failureHandler;

    ResponseListener(Context context, FailureHandler failureHandler) {
        this.context = context;
        this.failureHandler = failureHandler;
    }

    private boolean hasErrorResponse(JSONObject response, FailureHandler failureHandler) {
        if (!response.has("error")) {
            return false;
        }

        // With no context neither path runs: this returns false, and onResponse then stops on its
        // own null check.
        if (context == null) {
            return false;
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() -> failureHandler.onErrorResponse(new ApiError(response)));
        return true;
    }

    @Override
    public void onResponse(final JSONObject response) {
        new Thread(() -> {
            if (hasErrorResponse(response, failureHandler)) {
                return;
            }

            if (context == null) {
                return;
            }

            // Still on the background thread, so an override must move any UI work to the main
            // thread itself.
            handleResponse(response);
        }).start();
    }

    @Override
    public void handleResponse(JSONObject response) {

    }

}

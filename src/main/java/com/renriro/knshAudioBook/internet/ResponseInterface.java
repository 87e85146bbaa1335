/*
 * One hook that receives a JSON response body for processing.
 */
package com.renriro.knshAudioBook.internet;

import org.json.JSONObject;

public interface ResponseInterface {
    void handleResponse(JSONObject response);
}

/*
 * Two entry points for an ApiError, both implemented by FailureHandler.
 */
package com.renriro.knshAudioBook.internet;

public interface FailureCallback {
    void onErrorResponse(ApiError error);
    void handleError(ApiError error);
}

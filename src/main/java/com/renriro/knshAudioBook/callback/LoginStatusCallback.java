/*
 * Single-method listener that receives a boolean login outcome.
 */
package com.renriro.knshAudioBook.callback;

public interface LoginStatusCallback {
    void loginStatus(boolean success);
}

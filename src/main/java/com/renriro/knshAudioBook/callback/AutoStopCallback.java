/*
 * Receives timer updates as seconds plus text, and whether the time was reached.
 */
package com.renriro.knshAudioBook.callback;

public interface AutoStopCallback {
    void updateTime(int timeSecond, String timeString);
    void updateStatus(boolean isTimeReach);
}

/*
 * Single-method listener for whether a step succeeded; BaseFragment.updateMemberPrivileges reports
 * its outcome through it.
 */
package com.renriro.knshAudioBook.callback;

public interface StatusCallback {
    void processStatus(boolean success);
}

/*
 * Enumerates the three fragment kinds that generateSingleStackIntent accepts.
 */
package com.renriro.knshAudioBook.datatypes;

public enum FragmentType {
    WEBVIEW,
    LOGIN,
    PLAYBOOK
}

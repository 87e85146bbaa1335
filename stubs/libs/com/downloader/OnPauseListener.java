package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Accepted by DownloadRequest; this stand-in has no pause, so it is never called.
 */
public interface OnPauseListener {
    void onPause();
}

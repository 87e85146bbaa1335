package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Hears, on the main thread, that a download has begun.
 */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}

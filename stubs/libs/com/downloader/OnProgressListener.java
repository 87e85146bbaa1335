package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Hears, on the main thread, how many bytes have arrived.
 */
public interface OnProgressListener {
    void onProgress(Progress progress);
}

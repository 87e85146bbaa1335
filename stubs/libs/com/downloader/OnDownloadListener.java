package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Hears the end of a download on the main thread.
 */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}

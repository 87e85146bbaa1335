package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Accepted by DownloadRequest; this stand-in has no cancel, so it is never called.
 */
public interface OnCancelListener {
    void onCancel();
}

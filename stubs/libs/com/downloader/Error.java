package com.downloader;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the members this app calls.
 * Handed to OnDownloadListener.onError when the server answers with an error status or the
 * transfer fails; the callers read nothing from it.
 */
public class Error {
}

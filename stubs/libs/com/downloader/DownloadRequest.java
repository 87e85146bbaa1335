package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PRDownloader library (com.downloader), which is not served here; only the
 * members this app calls.
 * One download: start() fetches the URL over HTTP on a background thread into
 * dirPath/fileName + ".temp", renames that to dirPath/fileName when the body is complete, and
 * calls the listeners on the main thread. Downloads run one after another on one thread, so two
 * requests for the same file never write it at the same time.
 */
public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final long PROGRESS_STEP_BYTES = 64 * 1024;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final PRDownloaderConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName, PRDownloaderConfig config) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.config = config;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Kept for the call chain: this stand-in has no pause, so the listener never fires.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * Kept for the call chain: this stand-in has no cancel, so the listener never fires.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * This stub returns nothing, while PRDownloader's start returns the new download's id.
     */
    public void start(OnDownloadListener listener) {
        EXECUTOR.execute(() -> {
            if (onStartOrResumeListener != null) {
                mainHandler.post(onStartOrResumeListener::onStartOrResume);
            }
            try {
                download();
                mainHandler.post(listener::onDownloadComplete);
            } catch (Exception e) {
                // The Error here carries no detail, whereas PRDownloader's Error tells a server
                // error from a connection error.
                mainHandler.post(() -> listener.onError(new Error()));
            }
        });
    }

    private void download() throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        if (!config.databaseEnabled) {
            temp.delete();
        }
        long resumeFrom = temp.length();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            if (resumeFrom > 0) {
                connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            }
            int code = connection.getResponseCode();
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && resumeFrom > 0;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long written = append ? resumeFrom : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : written + length;

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                long reported = written;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (written - reported >= PROGRESS_STEP_BYTES) {
                        reportProgress(written, total);
                        reported = written;
                    }
                }
            }
            if (total >= 0 && written != total) {
                throw new IOException("body ended at " + written + " of " + total + " bytes");
            }
            reportProgress(written, total);
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void reportProgress(long currentBytes, long totalBytes) {
        if (onProgressListener != null) {
            Progress progress = new Progress(currentBytes, totalBytes);
            mainHandler.post(() -> onProgressListener.onProgress(progress));
        }
    }
}

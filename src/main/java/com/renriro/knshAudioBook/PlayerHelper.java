/*
 * Gives every screen one shared route to MusicService, plus a sleep timer. getInstance hands out a
 * single instance, whose MediaBrowserConnection connects with the application context, builds a
 * MediaControllerCompat once connected and fans the controller's callbacks out to every registered
 * screen callback. The sleep timer runs on the main looper: startAutoStopPlay records a deadline
 * and posts a tick each second, each tick reports the time left to the bound AutoStopCallback, and
 * the tick that finds none left pauses playback and stops the timer.
 */
package com.renriro.knshAudioBook;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.knshAudioBook.callback.AutoStopCallback;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.view.MediaSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide player front: one connection to MusicService shared by every screen, and the sleep
 * timer that pauses playback when it runs out.
 */
public class PlayerHelper {
    /**
     * Created lazily under the class lock, so concurrent first calls get the same object.
     */
    private static PlayerHelper instance;

    private final MediaBrowserConnection mediaBrowserConnection = new MediaBrowserConnection();
    /**
     * Bound to the main looper, so ticks and callback updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean enableAutoStop;
    /**
     * Deadline on the uptimeMillis clock, the same clock secondsLeft reads.
     */
    private long autoStopAt;
    private AutoStopCallback autoStopCallback;

    public static synchronized PlayerHelper getInstance() {
        if (instance == null) {
            instance = new PlayerHelper();
        }
        return instance;
    }

    public MediaBrowserConnection getMediaBrowserHelper() {
        return mediaBrowserConnection;
    }

    public void setSeekBar(MediaSeekBar seekBar) {
        // Before the connection exists, the seek bar is left without a controller.
        if (mediaBrowserConnection.mediaController != null) {
            seekBar.setMediaController(mediaBrowserConnection.mediaController);
        }
    }

    /**
     * none -> all -> one -> none, from the session's current mode.
     */
    public int getNextRepeatMode() {
        // Without a controller the mode counts as none, so the first press chooses all.
        int current = mediaBrowserConnection.mediaController == null
                ? PlaybackStateCompat.REPEAT_MODE_NONE
                : mediaBrowserConnection.mediaController.getRepeatMode();
        switch (current) {
            case PlaybackStateCompat.REPEAT_MODE_NONE:
                return PlaybackStateCompat.REPEAT_MODE_ALL;
            case PlaybackStateCompat.REPEAT_MODE_ALL:
            // Group repeat is treated like all and moves on to one.
            case PlaybackStateCompat.REPEAT_MODE_GROUP:
                return PlaybackStateCompat.REPEAT_MODE_ONE;
            default:
                return PlaybackStateCompat.REPEAT_MODE_NONE;
        }
    }

    private final Runnable autoStopTick = new Runnable() {
        @Override
        public void run() {
            int secondsLeft = secondsLeft();
            // The pause goes to the session only when connected; the timer is stopped either way,
            // which also tells the callback that the timer is off.
            if (secondsLeft <= 0) {
                if (mediaBrowserConnection.mediaController != null) {
                    mediaBrowserConnection.getTransportControls().pause();
                }
                stopAutoStopPlay();
                return;
            }
            if (autoStopCallback != null) {
                autoStopCallback.updateTime(secondsLeft, formatSeconds(secondsLeft));
            }
            // Reschedules itself each second; the time left is recomputed from the deadline on
            // every tick rather than counted down, so a late tick still shows the right value.
            handler.postDelayed(this, 1000);
        }
    };

    public void startAutoStopPlay(int minutes) {
        // Removing a pending tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(autoStopTick);
        enableAutoStop = true;
        // Example: 30 minutes puts the deadline 1,800,000 ms ahead; the long literal keeps the
        // product from overflowing int for large minute counts.
        autoStopAt = SystemClock.uptimeMillis() + minutes * 60000L;
        if (autoStopCallback != null) {
            autoStopCallback.updateStatus(true);
        }
        handler.postDelayed(autoStopTick, 1000);
    }

    public void stopAutoStopPlay() {
        handler.removeCallbacks(autoStopTick);
        enableAutoStop = false;
        if (autoStopCallback != null) {
            autoStopCallback.updateStatus(false);
        }
    }

    public boolean isEnableAutoStop() {
        return enableAutoStop;
    }

    /**
     * Shows a running timer on the given views at once; later changes go to the callback until
     * unbindDisplayAutoStopTime.
     */
    public void bindDisplayAutoStopTime(ImageView image, TextView text, AutoStopCallback callback) {
        // Replaces any earlier callback, so only one screen receives updates at a time.
        autoStopCallback = callback;
        if (enableAutoStop) {
            image.setImageResource(R.drawable.ic_clock_set);
            text.setText(formatSeconds(secondsLeft()));
        }
    }

    public void unbindDisplayAutoStopTime() {
        autoStopCallback = null;
    }

    private int secondsLeft() {
        // Rounds up to whole seconds: 1,500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms gives
        // 1, so the result is 0 or less only once the deadline is reached.
        return (int) ((autoStopAt - SystemClock.uptimeMillis() + 999) / 1000);
    }

    private static String formatSeconds(int seconds) {
        // Minutes and seconds, each at least two digits: 125 gives 02:05; minutes are not capped
        // at 59, so 3700 gives 61:40.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A MediaBrowserCompat connection to MusicService. Callbacks registered before it connects are
     * kept and get the session's state once it does.
     */
    public class MediaBrowserConnection {
        private Context context;
        private MediaBrowserCompat mediaBrowser;
        private MediaControllerCompat mediaController;
        private AudioBook currentMag;
        /**
         * Screen callbacks; the controller callback walks over a copy, so a callback may
         * unregister itself while it is being notified.
         */
        private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();

        private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                for (MediaControllerCompat.Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPlaybackStateChanged(state);
                }
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                // Null metadata is not passed on, so screens only ever receive real metadata.
                if (metadata == null) {
                    return;
                }
                for (MediaControllerCompat.Callback callback : new ArrayList<>(callbacks)) {
                    callback.onMetadataChanged(metadata);
                }
            }

            @Override
            public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                for (MediaControllerCompat.Callback callback : new ArrayList<>(callbacks)) {
                    callback.onQueueChanged(queue);
                }
            }

            @Override
            public void onSessionDestroyed() {
                for (MediaControllerCompat.Callback callback : new ArrayList<>(callbacks)) {
                    callback.onSessionDestroyed();
                }
            }
        };

        private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                // Built in onConnected because the session token is only available once connected.
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                mediaController.registerCallback(controllerCallback);
                // Pushes the current metadata and state to the callbacks registered before the
                // connection was made.
                controllerCallback.onMetadataChanged(mediaController.getMetadata());
                PlaybackStateCompat state = mediaController.getPlaybackState();
                if (state != null) {
                    controllerCallback.onPlaybackStateChanged(state);
                }
            }
        };

        /**
         * Connects once per application context; a second call while connected does nothing.
         */
        public void onStart() {
            Context appContext = KnshAudioBook.getContext();
            // A new connection is also made when the application context differs from the one used
            // last time.
            if (mediaBrowser != null && context == appContext) {
                return;
            }
            // Any old controller and browser are torn down before the new connect.
            onStop();
            context = appContext;
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, MusicService.class), connectionCallback, null);
            mediaBrowser.connect();
        }

        public void onStop() {
            if (mediaController != null) {
                mediaController.unregisterCallback(controllerCallback);
                mediaController = null;
            }
            if (mediaBrowser != null) {
                mediaBrowser.disconnect();
                mediaBrowser = null;
            }
        }

        public void registerCallback(MediaControllerCompat.Callback callback) {
            if (callback == null) {
                return;
            }
            // A duplicate registration is stored twice and so notified twice.
            callbacks.add(callback);
            // A callback added after connecting gets the current metadata and state at once
            // instead of waiting for the next change.
            if (mediaController != null) {
                MediaMetadataCompat metadata = mediaController.getMetadata();
                if (metadata != null) {
                    callback.onMetadataChanged(metadata);
                }
                PlaybackStateCompat state = mediaController.getPlaybackState();
                if (state != null) {
                    callback.onPlaybackStateChanged(state);
                }
            }
        }

        public void unregisterCallback(MediaControllerCompat.Callback callback) {
            callbacks.remove(callback);
        }

        public MediaControllerCompat.TransportControls getTransportControls() {
            if (mediaController == null) {
                // Callers must connect first; the sleep timer checks mediaController before
                // calling this.
                throw new IllegalStateException("MusicService is not connected");
            }
            return mediaController.getTransportControls();
        }

        /**
         * The items become the session's queue, in order; the book is kept for the player's
         * "playlist" button.
         */
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items, AudioBook audioBook) {
            currentMag = audioBook;
            for (MediaBrowserCompat.MediaItem item : items) {
                // Items are appended to whatever the session queue already holds, with one
                // addQueueItem call each.
                mediaController.addQueueItem(item.getDescription());
            }
        }

        public AudioBook getCurrentMag() {
            return currentMag;
        }
    }
}

/*
 * Runs playback for the app's media session. Controllers add descriptions to a queue, and each
 * play request looks up the full metadata in MusicLibrary by the entry's media id, loads its URI
 * into the one MediaPlayer and prepares it asynchronously. The session callback, the player
 * listeners and updateState all share queueIndex, state, prepared and playWhenReady. playIndex
 * clears prepared and sets playWhenReady, the prepared listener then starts or pauses by
 * playWhenReady, and completion moves along the queue by repeat mode. Every state change is
 * published through updateState, which reads the player position only while prepared.
 */
package com.renriro.knshAudioBook;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.renriro.knshAudioBook.datatypes.LogActionType;
import com.renriro.knshAudioBook.service.logmanager.ActionLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the session's queue with MediaPlayer. The queue is filled through addQueueItem and
 * emptied by the "clearQueue" custom action; playFromMediaId starts at the "pos" extra.
 */
public class MusicService extends MediaBrowserServiceCompat {
    private static final String TAG = "MusicService";
    /**
     * Every published state advertises this same set, whatever the current state is.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SET_REPEAT_MODE;

    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * Session queue in play order; queueIndex points into it, and -1 means no entry is current,
     * both at start and after clearQueue.
     */
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    /**
     * Grows by one for each added item, so every queue entry gets a distinct id, even after
     * clearQueue empties the list.
     */
    private long nextQueueId;
    private int queueIndex = -1;
    private int repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;
    /**
     * Last state passed to updateState; onPlay, onPause and the seek listener branch on it, for
     * example STATE_BUFFERING while prepareAsync is pending.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Metadata of the current track, taken from MusicLibrary in playIndex and rebuilt in the
     * prepared listener when the file's duration differs.
     */
    private MediaMetadataCompat metadata;
    /** True once the current track is prepared, so position, start and seek are valid. */
    private boolean prepared;
    /**
     * Whether the track starts as soon as preparation finishes; onPause clears it, so a pause
     * during buffering keeps the track paused once it is prepared.
     */
    private boolean playWhenReady;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, TAG);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        session.setCallback(new SessionCallback());
        session.setActive(true);
        // Publishing the token lets MediaBrowserCompat clients, such as PlayerHelper's connection,
        // build a controller for this session.
        setSessionToken(session.getSessionToken());

        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The file's own length replaces the catalogue's, so positions never pass the end.
            if (mp.getDuration() > 0 && metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != mp.getDuration()) {
                metadata = new MediaMetadataCompat.Builder(metadata)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mp.getDuration()).build();
                session.setMetadata(metadata);
            }
            // A pause that arrived during buffering has cleared playWhenReady, so the prepared
            // track is reported paused instead of starting.
            if (playWhenReady) {
                mp.start();
                updateState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                updateState(PlaybackStateCompat.STATE_PAUSED);
            }
        });
        player.setOnCompletionListener(mp -> onTrackCompleted());
        // A finished seek republishes the same state, so the published position follows the new
        // spot.
        player.setOnSeekCompleteListener(mp -> updateState(state));
        // Clearing prepared keeps updateState and onSeekTo from querying the player; returning
        // true marks the error handled, so the completion listener is not called for it.
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
            prepared = false;
            updateState(PlaybackStateCompat.STATE_ERROR);
            return true;
        });
    }

    @Override
    public void onDestroy() {
        player.release();
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // The same root is returned to every client package and uid.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Any parentId gets the current queue as playable items, in queue order.
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : queue) {
            items.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /**
     * Loads and plays the queue entry at index. A track that cannot be loaded leaves the state at
     * STATE_ERROR.
     */
    private void playIndex(int index) {
        queueIndex = index;
        metadata = MusicLibrary.getMetadata(queue.get(index).getDescription().getMediaId());
        session.setMetadata(metadata);
        // Position reads, start and seek stay blocked until the prepared listener sets this again.
        prepared = false;
        playWhenReady = true;
        // The player may still hold the previous track; reset returns it to idle so a new data
        // source can be set.
        player.reset();
        try {
            player.setDataSource(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            // Preparation ends in the prepared or the error listener; until then the state is
            // BUFFERING.
            player.prepareAsync();
            updateState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI), e);
            updateState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    /**
     * Example with three entries at index 2: repeat none stops, repeat all plays index 0, and
     * repeat one plays index 2 again; at index 0 without repeat-one, index 1 plays.
     */
    private void onTrackCompleted() {
        if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
            playIndex(queueIndex);
        } else if (queueIndex + 1 < queue.size()) {
            playIndex(queueIndex + 1);
        } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL && !queue.isEmpty()) {
            playIndex(0);
        } else {
            // The finished track stays prepared, so a later onPlay calls start on it again.
            playWhenReady = false;
            updateState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    private void updateState(int newState) {
        state = newState;
        long position = prepared ? player.getCurrentPosition() : 0;
        // Speed is 1 only while playing, so in every other state the reported position does not
        // advance.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(newState, position, newState == PlaybackStateCompat.STATE_PLAYING ? 1.0f : 0f,
                        SystemClock.elapsedRealtime());
        // The bounds check covers queueIndex -1 and a queue emptied after a track was chosen.
        if (queueIndex >= 0 && queueIndex < queue.size()) {
            builder.setActiveQueueItemId(queue.get(queueIndex).getQueueId());
        }
        session.setPlaybackState(builder.build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Nothing here checks for duplicates: adding the same description twice gives two
            // entries with different queue ids.
            queue.add(new MediaSessionCompat.QueueItem(description, nextQueueId++));
            // The session gets a snapshot copy, so later changes to queue do not alter the list
            // already handed over.
            session.setQueue(new ArrayList<>(queue));
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if ("clearQueue".equals(action)) {
                queue.clear();
                // Resetting the index keeps updateState and the skip methods from using an entry
                // that no longer exists.
                queueIndex = -1;
                session.setQueue(new ArrayList<>(queue));
            }
        }

        /**
         * The media id callers send is the audio name while the queue carries audio ids, so the
         * "pos" extra picks the entry; the id is matched against the titles when pos is missing.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Example: pos 2 plays entry 2 and skips the search; without pos, the first entry
            // whose media id or title equals mediaId wins, because the loop stops once index is
            // set.
            int index = extras == null ? -1 : extras.getInt("pos", -1);
            for (int i = 0; index < 0 && i < queue.size(); i++) {
                MediaDescriptionCompat description = queue.get(i).getDescription();
                if (mediaId != null && (mediaId.equals(description.getMediaId())
                        || mediaId.equals(String.valueOf(description.getTitle())))) {
                    index = i;
                }
            }
            // A pos past the end, or no match at all, leaves playback unchanged.
            if (index < 0 || index >= queue.size()) {
                Log.w(TAG, "no queue entry for " + mediaId);
                return;
            }
            playIndex(index);
            // Logged after playIndex so metadata belongs to the chosen track; the download flag
            // was stored as 1 or 0 by MusicLibrary.
            ActionLogManager.getInstance().addActionLog(LogActionType.音檔點擊,
                    metadata.getLong(MusicLibrary.METADATA_KEY_IN_DOWNLOAD_AREA) == 1,
                    metadata.getString(MusicLibrary.METADATA_KEY_FROM_AREA),
                    metadata.getString(MusicLibrary.METADATA_KEY_ISSUE_ID),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        }

        @Override
        public void onPlay() {
            // A prepared track resumes at once, a buffering one starts when prepared, and
            // otherwise the current entry, or the first when none is current, is loaded again.
            if (prepared) {
                playWhenReady = true;
                player.start();
                updateState(PlaybackStateCompat.STATE_PLAYING);
            } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
                playWhenReady = true;
            } else if (!queue.isEmpty()) {
                playIndex(Math.max(queueIndex, 0));
            }
        }

        @Override
        public void onPause() {
            playWhenReady = false;
            // MediaPlayer.pause is only called while the player is actually playing.
            if (prepared && player.isPlaying()) {
                player.pause();
            }
            // With no track prepared or buffering, a pause publishes nothing.
            if (prepared || state == PlaybackStateCompat.STATE_BUFFERING) {
                updateState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        /**
         * At the last track only repeat-all wraps to the first; otherwise next stays put.
         */
        @Override
        public void onSkipToNext() {
            if (queueIndex + 1 < queue.size()) {
                playIndex(queueIndex + 1);
            } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL && !queue.isEmpty()) {
                playIndex(0);
            }
        }

        /**
         * At the first track repeat-all wraps to the last; otherwise the first track restarts.
         */
        @Override
        public void onSkipToPrevious() {
            // Example with three entries: from index 1 this plays 0; from index 0, repeat all
            // plays 2 and the other modes restart 0.
            if (queueIndex > 0) {
                playIndex(queueIndex - 1);
            } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL && !queue.isEmpty()) {
                playIndex(queue.size() - 1);
            } else if (!queue.isEmpty()) {
                playIndex(0);
            }
        }

        @Override
        public void onSeekTo(long pos) {
            // Seeks that arrive before preparation are dropped, not queued.
            if (prepared) {
                player.seekTo((int) pos);
                updateState(state);
            }
        }

        @Override
        public void onSetRepeatMode(int mode) {
            // Stored for the completion and skip logic, and mirrored to the session so controllers
            // read it back through getRepeatMode.
            repeatMode = mode;
            session.setRepeatMode(mode);
        }
    }
}

package com.renriro.knshAudioBook;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.renriro.knshAudioBook.modelv2.AudioBook;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the metadata of every track handed to the player, by media id. MusicService reads it to
 * play a queued track; the mini player and PlayerFragment read the cover through getAlbumRes.
 */
public class MusicLibrary {
    public static final String METADATA_KEY_ISSUE_ID = "knsh.issueId";
    public static final String METADATA_KEY_FROM_AREA = "knsh.fromArea";
    public static final String METADATA_KEY_IN_DOWNLOAD_AREA = "knsh.inDownloadArea";

    /**
     * Shared by the service and UI threads, so every access locks it; entries are never removed,
     * and a repeated media id replaces the earlier metadata.
     */
    private static final HashMap<String, MediaMetadataCompat> music = new HashMap<>();

    /**
     * A track of the download area (isRelax) plays the downloaded file, stored under the last
     * segment of its file name in the files dir; the others stream the file name's URL.
     */
    public static MediaBrowserCompat.MediaItem createMediaMetadataCompat(String mediaId, String title, String artist,
                                                                         String album, String genre, long duration,
                                                                         TimeUnit durationUnit, String fileName,
                                                                         String iconUri, String albumArtName,
                                                                         String issueId, boolean isRelax,
                                                                         String fromArea, AudioBook audioBook) {
        String source = fileName;
        if (isRelax && fileName != null) {
            // Only the last path segment names the local file: "a/b/c.mp3" becomes filesDir/c.mp3.
            // A name without '/' gives lastIndexOf -1, so the whole name is used.
            File file = new File(KnshAudioBook.getContext().getFilesDir(), fileName.substring(fileName.lastIndexOf('/') + 1));
            source = file.getAbsolutePath();
        }
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, source)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUri)
                .putString(METADATA_KEY_ISSUE_ID, issueId)
                .putString(METADATA_KEY_FROM_AREA, fromArea)
                .putLong(METADATA_KEY_IN_DOWNLOAD_AREA, isRelax ? 1 : 0)
                .build();
        synchronized (music) {
            music.put(mediaId, metadata);
        }
        // The item carries only the description; playback needs the full metadata, looked up again
        // by media id through getMetadata.
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Null for a media id that was never created.
     */
    public static MediaMetadataCompat getMetadata(String mediaId) {
        synchronized (music) {
            return music.get(mediaId);
        }
    }

    /**
     * The cover URL of the track, or null for a media id that was never created.
     */
    public static String getAlbumRes(String mediaId) {
        MediaMetadataCompat metadata = getMetadata(mediaId);
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
    }
}

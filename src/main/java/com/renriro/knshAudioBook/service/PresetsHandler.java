package com.renriro.knshAudioBook.service;

import android.content.Context;

import com.renriro.knshAudioBook.callback.StatusCallback;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.renriro.knshAudioBook.user.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Changes the member's playlists on the server. Every answer is the member's whole playlist set,
 * which replaces the one UserInfo holds; the callback, where one is given, then hears true, or
 * false when the request failed in any way.
 */
public class PresetsHandler {
    /**
     * Created on first call; the class has no state of its own, so every instance behaves the
     * same.
     */
    private static PresetsHandler instance;

    public static PresetsHandler getInstance() {
        if (instance == null) {
            instance = new PresetsHandler();
        }
        return instance;
    }

    /**
     * Creates a playlist named name holding the issue's audio, or the whole issue when audioId is
     * 0. The my-library tab passes an empty issueId for a playlist with nothing in it yet.
     */
    public void createNewPlaylistAndAdd(Context context, String name, String fromIssueArea, String issueId,
                                        int audioId, List<Map<String, String>> audioSet, StatusCallback callback) {
        ApiRequest.getInstance(context).playlistAddRequest(name, fromIssueArea, issueId, audioId, audioSet,
                playlistCallback(callback), failureHandler(context, callback));
    }

    /**
     * Adds the issue's audio, or the whole issue when audioId is 0, to an existing playlist.
     */
    public void addIssueToPlaylist(Context context, int playlistId, String fromIssueArea, String issueId,
                                   int audioId, List<Map<String, String>> audioSet) {
        // No callback here; the result shows only in UserInfo's playlist set and in whatever the
        // base failure handler shows.
        ApiRequest.getInstance(context).playlistAddAlbumsAndTrackRequest(playlistId, fromIssueArea, issueId, audioId, audioSet,
                playlistCallback(null), failureHandler(context, null));
    }

    public void updatePlaylistName(Context context, int playlistId, String name, StatusCallback callback) {
        ApiRequest.getInstance(context).playlistUpdateRequest(playlistId, name,
                playlistCallback(callback), failureHandler(context, callback));
    }

    public void removePlaylist(Context context, int playlistId, StatusCallback callback) {
        ApiRequest.getInstance(context).playlistDeleteRequest(playlistId,
                playlistCallback(callback), failureHandler(context, callback));
    }

    /**
     * playlistAudioIndex is the entry's position in the playlist, not its audio id.
     */
    public void removeTrackerFromPlaylist(Context context, int playlistId, int playlistAudioIndex, StatusCallback callback) {
        ApiRequest.getInstance(context).playlistTrackDeleteRequest(playlistId, playlistAudioIndex,
                playlistCallback(callback), failureHandler(context, callback));
    }

    /**
     * callback may be null; then only UserInfo is updated.
     */
    private ApiCallback playlistCallback(StatusCallback callback) {
        return new ApiCallback() {
            @Override
            public void updatePlaylist(PlaylistSet set) {
                // UserInfo is updated before the callback runs, so a callback that reads
                // UserInfo's playlists already sees the new set.
                super.updatePlaylist(set);
                UserInfo.getInstance().updateMemberPlaylist(set);
                if (callback != null) {
                    callback.processStatus(true);
                }
            }
        };
    }

    /**
     * The base handler still shows what it shows for the error; the callback hears false for
     * network failures and error answers alike.
     */
    private FailureHandler failureHandler(Context context, StatusCallback callback) {
        return new FailureHandler(context) {
            @Override
            public void onErrorResponse(ApiError error) {
                // The base handler runs first, so its message is already out when the callback
                // hears false.
                super.onErrorResponse(error);
                if (callback != null) {
                    callback.processStatus(false);
                }
            }
        };
    }
}

/*
 * Holds a user playlist read from JSON: its id, name, cover, an issue id and an ordered list of
 * PlaylistAudio entries. haveThisAudio answers membership by issue id and audio id. toAudioBook
 * converts the playlist into an AudioBook, giving it the AudioBook methods such as getItemList.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    @JsonProperty("playlist_id")
    int playlistId;
    @JsonProperty("playlist_name")
    String playlistName;
    @JsonProperty("playlist_cover")
    String playlistCover;
    @JsonProperty("audio_list")
    List<PlaylistAudio> audioList;
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonProperty("issue_id")
    String issueId;

    /**
     * No-argument constructor for Jackson; audioList stays null until set, and both methods below
     * iterate it, so it must be set before they are called.
     */
    public Playlist() { }
    public Playlist(
            int playlistId,
            String playlistName,
            String playlistCover,
            List<PlaylistAudio> audioList,
            String issueId
    ) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.playlistCover = playlistCover;
        this.audioList = audioList;
        this.issueId = issueId;
    }
    /**
     * Scans entries in order and stops at the first whose issue id equals the given one and whose
     * audio id matches; both must match, so the same audio id under another issue does not count.
     * Each entry's issue id must be non-null, since equals is called on it; a null argument simply
     * never matches.
     */
    public boolean haveThisAudio(String issueId, int audioId) {
        for(PlaylistAudio audio : audioList) {
            if (audio.getIssueId().equals(issueId) && audio.getAudioId() == audioId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies every entry into an Audio, keeping list order, then wraps them in an AudioBook whose
     * playlistId, issueId, title and cover come from this playlist. The other strings are empty,
     * totalDurationValue is 0 and all three flags are false.
     */
    public AudioBook toAudioBook() {
        List<Audio> audios = new ArrayList<>();
        for(PlaylistAudio playlistAudio : audioList) {
            audios.add(new Audio(
                    playlistAudio.getPlaylistAudioIndex(),
                    playlistAudio.audioId,
                    playlistAudio.playlistAudioIndex,
                    playlistAudio.getAudioName(),
                    playlistAudio.getFileName(),
                    playlistAudio.getDuration(),
                    playlistAudio.getIssueId(),
                    playlistAudio.getIssueCover(),
                    playlistAudio.issueTitle,
                    playlistAudio.getFromIssueArea(),
                    playlistAudio.durationValue
            ));
        }

        return new AudioBook(
                this.playlistId,
                "" ,
                this.issueId,
                this.playlistName,
                "",
                "",
                this.playlistCover,
                "",
                0,
                "",
                false,
                false,
                false,
                "",
                "",
                "",
                audios
        );
    }
    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistCover() {
        return playlistCover;
    }

    public void setPlaylistCover(String playlistCover) {
        this.playlistCover = playlistCover;
    }

    public List<PlaylistAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<PlaylistAudio> audioList) {
        this.audioList = audioList;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }
}

/*
 * Describes one entry of a Playlist: its position, which issue and audio it comes from, and its
 * name, file and duration. Playlist.haveThisAudio matches entries on issueId and audioId, and
 * Playlist.toAudioBook passes every field into an Audio. A field added here reaches the resulting
 * AudioBook only if that conversion is changed too.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PlaylistAudio {
    /**
     * Int and long fields default to 0 when their JSON key is absent; string fields default to
     * null.
     */
    @JsonProperty("playlist_audio_index")
    int playlistAudioIndex;
    /**
     * Together with audioId, this is the key Playlist.haveThisAudio matches on; it must be
     * non-null for that lookup.
     */
    @JsonProperty("issue_id")
    String issueId;
    @JsonProperty("issue_cover")
    String issueCover;
    @JsonProperty("issue_title")
    String issueTitle;
    @JsonProperty("audio_id")
    int audioId;
    @JsonProperty("from_issue_area")
    String fromIssueArea;
    @JsonProperty("audio_name")
    String audioName;
    @JsonProperty("file_name")
    String fileName;
    /**
     * duration is kept as text and durationValue as a number; Playlist.toAudioBook passes both on
     * separately, and nothing here keeps them consistent.
     */
    @JsonProperty("duration")
    String duration;
    @JsonProperty("duration_value")
    long durationValue;

    /**
     * Needed by Jackson to create instances before filling the annotated fields.
     */
    public PlaylistAudio() { }

    /**
     * Arguments follow field declaration order, with the int index first and the long duration
     * value last.
     */
    public PlaylistAudio(
            int playlistAudioIndex,
            String issueId,
            String issueCover,
            String issueTitle,
            int audioId,
            String fromIssueArea,
            String audioName,
            String fileName,
            String duration,
            long durationValue
    ) {
        this.playlistAudioIndex = playlistAudioIndex;
        this.issueId = issueId;
        this.issueCover = issueCover;
        this.issueTitle = issueTitle;
        this.audioId = audioId;
        this.fromIssueArea = fromIssueArea;
        this.audioName = audioName;
        this.fileName = fileName;
        this.duration = duration;
        this.durationValue = durationValue;
    }

    public int getPlaylistAudioIndex() {
        return playlistAudioIndex;
    }

    public void setPlaylistAudioIndex(int playlistAudioIndex) {
        this.playlistAudioIndex = playlistAudioIndex;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueCover() {
        return issueCover;
    }

    public void setIssueCover(String issueCover) {
        this.issueCover = issueCover;
    }

    public String getIssueTitle() {
        return issueTitle;
    }

    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getFromIssueArea() {
        return fromIssueArea;
    }

    public void setFromIssueArea(String fromIssueArea) {
        this.fromIssueArea = fromIssueArea;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(long durationValue) {
        this.durationValue = durationValue;
    }
}

/*
 * Represents one audio track in the newer model, combining fields read from JSON with playlist and
 * issue context that is set through the full constructor or the setters. Jackson binds the
 * annotated fields; issueId, issueCover, issueTitle, fromIssueArea and playlistAudioIndex have no
 * JSON key annotation. The class is Parcelable, but writeToParcel and the Parcel constructor carry
 * only the six annotated fields, so the context fields go back to their defaults after a round
 * trip through a Parcel.
 */
package com.renriro.knshAudioBook.modelv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Audio implements Parcelable {

    /**
     * Starts at 0 for every instance, including one rebuilt from a Parcel, because the Parcel
     * format does not include it.
     */
    int playlistAudioIndex = 0;

    @JsonProperty("audio_id")
    int audioId;

    @JsonProperty("sort_index")
    int sortIndex;

    @JsonProperty("audio_name")
    String audioName;

    @JsonProperty("file_name")
    String fileName;

    @JsonProperty("duration")
    String duration;

    /**
     * Issue context fields. They are not written to a Parcel, so an unparcelled Audio has them all
     * null.
     */
    String issueId;

    String issueCover;

    String issueTitle;

    String fromIssueArea;

    /**
     * Numeric duration paired with the text duration string; both are parcelled, unlike the issue
     * fields.
     */
    @JsonProperty("duration_value")
    long durationValue;

    public Audio() {
    }

    /**
     * Sets every field, including the context fields that JSON binding and parcelling leave unset.
     */
    public Audio(int playlistAudioIndex, int audioId, int sortIndex, String audioName, String fileName, String duration, String issueId, String issueCover, String issueTitle, String fromIssueArea, long durationValue) {
        this.playlistAudioIndex = playlistAudioIndex;
        this.audioId = audioId;
        this.sortIndex = sortIndex;
        this.audioName = audioName;
        this.fileName = fileName;
        this.duration = duration;
        this.issueId = issueId;
        this.issueCover = issueCover;
        this.issueTitle = issueTitle;
        this.fromIssueArea = fromIssueArea;
        this.durationValue = durationValue;
    }

    /**
     * Reads audioId, sortIndex, the three strings and durationValue in the same order
     * writeToParcel writes them. A field added to one side must be added to the other at the same
     * position.
     */
    protected Audio(Parcel in) {
        audioId = in.readInt();
        sortIndex = in.readInt();
        audioName = in.readString();
        fileName = in.readString();
        duration = in.readString();
        durationValue = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audioId);
        dest.writeInt(sortIndex);
        dest.writeString(audioName);
        dest.writeString(fileName);
        dest.writeString(duration);
        dest.writeLong(durationValue);
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    public int getPlaylistAudioIndex() {
        return playlistAudioIndex;
    }

    public void setPlaylistAudioIndex(int playlistAudioIndex) {
        this.playlistAudioIndex = playlistAudioIndex;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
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

    public String getFromIssueArea() {
        return fromIssueArea;
    }

    public void setFromIssueArea(String fromIssueArea) {
        this.fromIssueArea = fromIssueArea;
    }
}

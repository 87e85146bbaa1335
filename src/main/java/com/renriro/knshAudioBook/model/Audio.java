/*
 * Holds one audio track read from JSON and lets it cross Android component boundaries as a
 * Parcelable. Jackson fills the fields from their snake_case keys and ignores unknown ones.
 * writeToParcel and the Parcel constructor copy the same five fields in the same order, and
 * CREATOR is the hook the framework uses to rebuild instances. Magazine reads getDurationLong when
 * it builds media items.
 */
package com.renriro.knshAudioBook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Audio implements Parcelable{

    @JsonProperty("sort_ser")
    private int sortSer;

    @JsonProperty("audio_name")
    private String audioName;

    @JsonProperty("file_name")
    private String fileName;

    @JsonProperty("duration")
    private String duration;

    @JsonProperty("duration_value")
    private long durationValue;

    public Audio() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected Audio(Parcel in) {
        sortSer = in.readInt();
        audioName = in.readString();
        fileName = in.readString();
        duration = in.readString();
        durationValue = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortSer);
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

    public int getSortSer() {
        return this.sortSer;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDuration() {
        return duration;
    }

    @JsonIgnore
    public long getDurationLong(){
        return durationValue;
    }

    public void setSortSer(int sortSer) {
        this.sortSer = sortSer;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

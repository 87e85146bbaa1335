/*
 * Models one magazine issue read from JSON, with its metadata and its list of Audio tracks, and
 * turns those tracks into MediaBrowserCompat media items for playback browsing. Jackson fills the
 * annotated fields and skips unknown keys. The Parcelable pair, writeToParcel and the Parcel
 * constructor, copies every field except the cached item list, which getItemList rebuilds lazily
 * from audioList on first use. Each media item combines per-track data (name, duration, file name)
 * with issue-level data (period name, cover, issue number).
 */
package com.renriro.knshAudioBook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import com.renriro.knshAudioBook.MusicLibrary;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Magazine implements Parcelable {

    @JsonProperty("type")
    private String type;

    @JsonProperty("issue_no")
    private String issueNo;

    @JsonProperty("issue_title")
    private String issueTitle;

    @JsonProperty("period_name")
    private String periodName;

    @JsonProperty("cover")
    private String cover;

    @JsonProperty("total_duration")
    private String totalDuration;

    @JsonProperty("publish_date")
    private String publishDate;

    @JsonProperty("is_free")
    private boolean isFree;

    @JsonProperty("android_product_id")
    private String androidProductId;

    @JsonProperty("ios_product_id")
    private String iosProductId;

    @JsonProperty("description")
    private String description;

    @JsonProperty("audio_list")
    private List<Audio> audioList;

    /**
     * Cache of media items derived from audioList; it is kept out of JSON and out of the Parcel,
     * so it starts null after deserialization or unparcelling.
     */
    @JsonIgnore
    private List<MediaBrowserCompat.MediaItem> itemList;

    public Magazine() {
    }

    /**
     * Must read in the same order writeToParcel writes. Note that description comes before the two
     * product ids, and the iOS id comes before the Android one. The free flag is stored as a byte,
     * and any non-zero value means true.
     */
    protected Magazine(Parcel in) {
        type = in.readString();
        issueNo = in.readString();
        issueTitle = in.readString();
        periodName = in.readString();
        cover = in.readString();
        totalDuration = in.readString();
        publishDate = in.readString();
        isFree = in.readByte() != 0;
        description = in.readString();
        iosProductId = in.readString();
        androidProductId = in.readString();
        // createTypedArrayList rebuilds each Audio through Audio.CREATOR, matching the
        // writeTypedList call in writeToParcel.
        audioList = in.createTypedArrayList(Audio.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(issueNo);
        dest.writeString(issueTitle);
        dest.writeString(periodName);
        dest.writeString(cover);
        dest.writeString(totalDuration);
        dest.writeString(publishDate);
        // The flag travels as a single byte, 1 or 0, which the constructor turns back into a
        // boolean with != 0.
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeString(description);
        dest.writeString(iosProductId);
        dest.writeString(androidProductId);
        dest.writeTypedList(audioList);
    }

    public String getType() {
        return type;
    }

    public String getIssueNo() {
        return issueNo;
    }

    public String getIssueTitle() {
        return issueTitle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getCover() {
        return cover;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getIosProductId() {
        return iosProductId;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public List<Audio> getAudioList() {
        return audioList;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIssueNo(String issueNo) {
        this.issueNo = issueNo;
    }

    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIosProductId(String iosProductId) {
        this.iosProductId = iosProductId;
    }

    public void setAndroidProductId(String androidProductId) {
        this.androidProductId = androidProductId;
    }

    public void setAudioList(List<Audio> audioList) {
        this.audioList = audioList;
    }

    /**
     * Builds the list on the first call and returns that same list afterwards. audioList must be
     * non-null at that point, since the loop iterates it directly. Changes made through
     * setAudioList after the first call are not reflected in the cached list.
     */
    public List<MediaBrowserCompat.MediaItem> getItemList() {
        if (itemList == null){
            itemList = new ArrayList<>();
            for (Audio a : audioList){
                // The track name fills both of the first two arguments, and the period name fills
                // three slots. The duration is passed with TimeUnit.SECONDS, so durationValue is
                // taken as seconds: 1800, for example, means a 30-minute track. The cover and
                // issue number come from this issue, and the file name comes from the track.
                MediaBrowserCompat.MediaItem item = MusicLibrary.createMediaMetadataCompat(a.getAudioName(), a.getAudioName(),getPeriodName(), getPeriodName(), "custome", a.getDurationLong(), TimeUnit.SECONDS, a.getFileName(), getCover(), getPeriodName(), issueNo, false, "", null );
                itemList.add(item);
            }
        }
        return itemList;
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel in) {
            return new Magazine(in);
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}

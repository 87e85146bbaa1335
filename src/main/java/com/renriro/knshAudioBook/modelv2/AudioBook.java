/*
 * Models one issue of audio content, filled by Jackson from JSON, rebuilt from a Parcel, or
 * assembled by Playlist.toAudioBook through the full constructor. Its audios list is the source
 * for getItemList, which turns each Audio into a MediaBrowserCompat.MediaItem through
 * MusicLibrary.createMediaMetadataCompat and keeps the result in itemList for later calls.
 * writeToParcel and the Parcel constructor move the same fields in the same order. playlistId and
 * itemList are neither mapped from JSON nor written to the Parcel, so a copy rebuilt from a Parcel
 * has playlistId 0 and builds its item list again on demand.
 */
package com.renriro.knshAudioBook.modelv2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import com.renriro.knshAudioBook.MusicLibrary;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioBook implements Parcelable {
    @JsonProperty("type")
    String type;
    @JsonProperty("issue_id")
    String issueId;
    @JsonProperty("issue_title")
    String issueTitle;
    @JsonProperty("issue_sub_title")
    String issueSubTitle;
    @JsonProperty("period_name")
    String periodName;
    @JsonProperty("cover")
    String cover;
    /**
     * Text form of the total length, kept beside totalDurationValue; nothing in this class keeps
     * the two in step.
     */
    @JsonProperty("total_duration")
    String totalDuration;
    @JsonProperty("total_duration_value")
    int totalDurationValue;
    @JsonProperty("publish_date")
    String publishDate;
    @JsonProperty("is_free")
    boolean isFree;
    @JsonProperty("in_subscribe")
    boolean inSubscribe;
    @JsonProperty("in_happy")
    boolean inHappy;
    @JsonProperty("description")
    String description;
    @JsonProperty("ios_product_id")
    String iosProductId;
    @JsonProperty("android_product_id")
    String androidProductId;
    /**
     * Elements are Parcelable through Audio.CREATOR; getItemList loops over this list, so it must
     * be non-null at its first call.
     */
    @JsonProperty("audio_list")
    List<Audio> audios;
    /**
     * Set only by the full constructor or setPlaylistId; Jackson skips it.
     */
    @JsonIgnore
    int playlistId;
    /**
     * Built on the first getItemList call and returned as is afterwards, even if audios is
     * replaced later; Jackson skips it.
     */
    @JsonIgnore
    private List<MediaBrowserCompat.MediaItem> itemList;

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field in one method
     * without the other shifts every later read.
     */
    protected AudioBook(Parcel in) {
        type = in.readString();
        issueId = in.readString();
        issueTitle = in.readString();
        issueSubTitle = in.readString();
        periodName = in.readString();
        cover = in.readString();
        totalDuration = in.readString();
        totalDurationValue = in.readInt();
        publishDate = in.readString();
        // Each boolean arrives as one byte; any nonzero value reads as true, matching the 1 or 0
        // written.
        isFree = in.readByte() != 0;
        inSubscribe = in.readByte() != 0;
        inHappy = in.readByte() != 0;
        description = in.readString();
        iosProductId = in.readString();
        androidProductId = in.readString();
        // Reads each Audio back through Audio.CREATOR, pairing with writeTypedList at the end of
        // writeToParcel.
        audios = in.createTypedArrayList(Audio.CREATOR);
    }

    /**
     * Lets Android recreate instances from a Parcel through the protected constructor; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<AudioBook> CREATOR = new Creator<AudioBook>() {
        @Override
        public AudioBook createFromParcel(Parcel in) {
            return new AudioBook(in);
        }

        @Override
        public AudioBook[] newArray(int size) {
            return new AudioBook[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueTitle() {
        return issueTitle;
    }

    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
    }

    public String getIssueSubTitle() {
        return issueSubTitle;
    }

    public void setIssueSubTitle(String issueSubTitle) {
        this.issueSubTitle = issueSubTitle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getTotalDurationValue() {
        return totalDurationValue;
    }

    public void setTotalDurationValue(int totalDurationValue) {
        this.totalDurationValue = totalDurationValue;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isInSubscribe() {
        return inSubscribe;
    }

    public void setInSubscribe(boolean inSubscribe) {
        this.inSubscribe = inSubscribe;
    }

    public boolean isInHappy() {
        return inHappy;
    }

    public void setInHappy(boolean inHappy) {
        this.inHappy = inHappy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIosProductId() {
        return iosProductId;
    }

    public void setIosProductId(String iosProductId) {
        this.iosProductId = iosProductId;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public void setAndroidProductId(String androidProductId) {
        this.androidProductId = androidProductId;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * No-argument constructor for Jackson; fields keep their Java defaults (null, 0, false) until
     * set.
     */
    public AudioBook() {

    }

    /**
     * playlistId comes first here; the list passed as audios is stored by reference.
     */
    public AudioBook(int playlistId, String type, String issueId, String issueTitle, String issueSubTitle, String periodName, String cover, String totalDuration, int totalDurationValue, String publishDate, boolean isFree, boolean inSubscribe, boolean inHappy, String description, String iosProductId, String androidProductId, List<Audio> audios) {
        this.playlistId = playlistId;
        this.type = type;
        this.issueId = issueId;
        this.issueTitle = issueTitle;
        this.issueSubTitle = issueSubTitle;
        this.periodName = periodName;
        this.cover = cover;
        this.totalDuration = totalDuration;
        this.totalDurationValue = totalDurationValue;
        this.publishDate = publishDate;
        this.isFree = isFree;
        this.inSubscribe = inSubscribe;
        this.inHappy = inHappy;
        this.description = description;
        this.iosProductId = iosProductId;
        this.androidProductId = androidProductId;
        this.audios = audios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(issueId);
        parcel.writeString(issueTitle);
        parcel.writeString(issueSubTitle);
        parcel.writeString(periodName);
        parcel.writeString(cover);
        parcel.writeString(totalDuration);
        parcel.writeInt(totalDurationValue);
        parcel.writeString(publishDate);
        // Booleans are stored as single bytes, 1 for true and 0 for false.
        parcel.writeByte((byte) (isFree ? 1 : 0));
        parcel.writeByte((byte) (inSubscribe ? 1 : 0));
        parcel.writeByte((byte) (inHappy ? 1 : 0));
        parcel.writeString(description);
        parcel.writeString(iosProductId);
        parcel.writeString(androidProductId);
        parcel.writeTypedList(audios);
    }

    /**
     * Returns one MediaItem per Audio, in list order, built only on the first call; later calls
     * return the same list whatever issueKind and isRelax they pass. Each item carries the audio
     * id as text, its name, its duration in seconds, its file name, this book's period name in
     * three argument slots, and per-audio fallbacks for icon, area and issue id.
     */
    public List<MediaBrowserCompat.MediaItem> getItemList(IssueKind issueKind, boolean isRelax) {

        // A null cache means not built yet; an empty audios list produces and caches an empty
        // list.
        if (itemList == null) {
            itemList = new ArrayList<>();

            for (Audio audio : audios) {
                // The icon falls back to this book's cover only when the audio's cover is null; an
                // empty string is kept.
                String iconUri = getCover();
                if (audio.getIssueCover() != null) {
                    iconUri = audio.getIssueCover();
                }

                // issueKind.value() is the fallback area, so issueKind must be non-null whenever
                // audios has entries.
                String fromArea = issueKind.value();
                // Area and issue id fall back when the audio's value is null or empty: an audio
                // with area "" and issue id "A12" gets issueKind.value() and "A12".
                if (audio.getFromIssueArea() != null && !audio.getFromIssueArea().isEmpty()) {
                    fromArea = audio.getFromIssueArea();
                }

                String issueIdTmp = this.issueId;
                if (audio.getIssueId() != null && !audio.getIssueId().isEmpty()) {
                    issueIdTmp = audio.getIssueId();
                }

                // Concatenation turns the audio id into text, so 42 becomes "42"; this book itself
                // is passed as the last argument.
                MediaBrowserCompat.MediaItem item = MusicLibrary.createMediaMetadataCompat(
                        audio.getAudioId() + "",
                        audio.getAudioName(),
                        getPeriodName(),
                        getPeriodName(),
                        "custome",
                        audio.getDurationValue(),
                        TimeUnit.SECONDS,
                        audio.getFileName(),
                        iconUri,
                        getPeriodName(),
                        issueIdTmp,
                        isRelax,
                        fromArea,
                        this);
                itemList.add(item);
            }
        }
        return itemList;
    }
}

/*
 * Holds one queued action log entry. The JsonProperty names are the keys under which each entry is
 * written to and read back from the queue file.
 */
package com.renriro.knshAudioBook.service.logmanager;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LogObject {
    @JsonProperty("action_type")
    String actionType;
    @JsonProperty("email")
    String email;
    @JsonProperty("device_id")
    String deviceId;
    @JsonProperty("in_download_area")
    boolean inDownloadArea;
    @JsonProperty("from_issue_area")
    String fromIssueArea;
    @JsonProperty("issue_id")
    String issueId;
    @JsonProperty("audio_title")
    String audioTitle;
    @JsonProperty("time")
    String time;

    /**
     * Saved with the entry, so failed upload attempts still count toward the retry limit after a
     * restart.
     */
    @JsonProperty("try_count")
    int tryCount = 0;

    /**
     * Lets Jackson build entries when the queue file is read back.
     */
    public LogObject() {
    }

    public LogObject(String actionType, String email, String deviceId, boolean inDownloadArea, String fromIssueArea,
                     String issueId, String audioTitle, String time) {
        this.actionType = actionType;
        this.email = email;
        this.deviceId = deviceId;
        this.inDownloadArea = inDownloadArea;
        this.fromIssueArea = fromIssueArea;
        this.issueId = issueId;
        this.audioTitle = audioTitle;
        this.time = time;
        tryCount = 0;
    }
}

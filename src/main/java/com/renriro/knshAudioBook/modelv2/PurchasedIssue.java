package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Wrapper for a response whose "data" array holds the issues the member bought.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchasedIssue {
    /**
     * Null when the body has no "data" key, unlike PlaylistSet, which starts empty.
     */
    @JsonProperty("data")
    List<AudioBook> audioBooks;

    public List<AudioBook> getAudioBooks() {
        return audioBooks;
    }
}

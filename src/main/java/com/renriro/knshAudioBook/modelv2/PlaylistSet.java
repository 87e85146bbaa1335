package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's playlists (or, in UserInfo, the downloaded issues), read from and written as
 * {"data": [...]}. A new set starts with an empty list that callers add to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaylistSet {
    /**
     * A body without "data" keeps this empty list; a body with an explicit null replaces it with
     * null.
     */
    @JsonProperty("data")
    List<Playlist> playlists = new ArrayList<>();

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}

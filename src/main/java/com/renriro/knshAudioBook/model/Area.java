/*
 * JSON model of one titled section of a listing: Jackson fills the type, title and the "data"
 * array, which it binds as a list of Magazine objects, and skips unknown keys.
 */
package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Area {

    @JsonProperty("type")
    private String type;

    @JsonProperty("title")
    private String title;

    @JsonProperty("data")
    private List<Magazine> magazineList;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<Magazine> getMagazineList() {
        return magazineList;
    }
}

/*
 * Wraps the "data" array of a JSON response as a list of strings, ignoring any other keys.
 */
package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryProductName {

    public List<String> getData() {
        return data;
    }

    @JsonProperty("data")
    private List<String> data;
}

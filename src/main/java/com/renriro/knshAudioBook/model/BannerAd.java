/*
 * JSON model of a banner entry with a title, link, image address and open_to value, all kept as
 * raw strings. Unknown keys are ignored, and the class has only getters, so Jackson sets the
 * annotated fields directly.
 */
package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerAd {

    @JsonProperty("title")
    private String title;

    @JsonProperty("link")
    private String link;

    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("open_to")
    private String openTo;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getOpenTo() {
        return openTo;
    }
}

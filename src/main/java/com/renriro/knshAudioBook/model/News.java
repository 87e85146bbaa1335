/*
 * JSON model of a news entry. Like BannerAd, it carries title, link, image and open_to strings,
 * and it adds a sub_title. Unknown keys are ignored, and only getters are exposed, so Jackson
 * fills the fields directly.
 */
package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News {

    @JsonProperty("title")
    private String title;

    @JsonProperty("sub_title")
    private String subTitle;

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

    public String getSubTitle() {
        return subTitle;
    }
}

package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A category with its cover image and the sub-categories shown as tabs when it is opened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {
    @JsonProperty("category_id")
    String categoryId;
    @JsonProperty("category_name")
    String categoryName;
    @JsonProperty("image")
    String imageUrl;
    /**
     * Null, not empty, when the body has no sub_category key; Jackson leaves absent fields
     * untouched, so check before building tabs.
     */
    @JsonProperty("sub_category")
    List<SubCategory> subCategory;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<SubCategory> getSubCategory() {
        return subCategory;
    }
}

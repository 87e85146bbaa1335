package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sub-category of a Category; its id is sent back to fetch the issues under it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubCategory {
    @JsonProperty("sub_category_id")
    String subCategoryId;
    @JsonProperty("sub_category_name")
    String subCategoryName;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }
}

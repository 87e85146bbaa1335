package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A sub-category of a Category; its id is sent back to fetch the issues under it. Serializable so
 * that a screen's arguments can keep it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubCategory implements Serializable {
    /**
     * Both fields are strings, so the whole object can be serialized; a new field must be
     * serializable too.
     */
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

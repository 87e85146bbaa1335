/*
 * Holds the category list found under the JSON key "data"; it has a getter but no setter.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CategoryList {
    @JsonProperty("data")
    List<Category> category;

    public List<Category> getCategory() {
        return category;
    }
}

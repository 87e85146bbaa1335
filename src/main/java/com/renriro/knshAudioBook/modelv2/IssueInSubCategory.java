/*
 * Jackson fills one sub-category's id, name and issue list from their snake_case keys and skips
 * unknown keys; a key missing from the JSON leaves its field null.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The issues of one sub-category, shown as one horizontal row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueInSubCategory {
    @JsonProperty("sub_category_id")
    String subCategoryId;
    @JsonProperty("sub_category_name")
    String subCategoryName;
    @JsonProperty("issue_list")
    List<AudioBook> issueList;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    /**
     * Null, not empty, when the response has no issue_list.
     */
    public List<AudioBook> getIssueList() {
        return issueList;
    }
}

package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One home promotion row: a category name, the category its "check all" opens, and its issues
 * grouped by sub-category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueInCategory {
    @JsonProperty("category_name")
    String categoryName;
    /**
     * A string, as the body sends it; it is compared with the string ids that Category holds.
     */
    @JsonProperty("ref_to_category_id")
    String refToCategoryId;
    /**
     * Null when the body has no issue_in_sub_category key, so an empty row and a missing one are
     * not the same.
     */
    @JsonProperty("issue_in_sub_category")
    List<IssueInSubCategory> issueInSubCategory;

    public String getCategoryName() {
        return categoryName;
    }

    public String getRefToCategoryId() {
        return refToCategoryId;
    }

    public List<IssueInSubCategory> getIssueInSubCategory() {
        return issueInSubCategory;
    }
}

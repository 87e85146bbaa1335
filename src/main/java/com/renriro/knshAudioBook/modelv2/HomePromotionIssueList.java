/*
 * Holds a home-screen response as mapped from JSON: the category list, the issues grouped per
 * category under "issue_in_category", and the ids of the category and sub-category reported as
 * current. The ids stay strings exactly as received, and nothing here checks that they match an
 * entry in category.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HomePromotionIssueList {
    @JsonProperty("category")
    List<Category> category;
    @JsonProperty("issue_in_category")
    List<IssueInCategory> issueInCategory;
    /**
     * Both current ids stay null when the JSON omits them, as no default is set.
     */
    @JsonProperty("current_category_id")
    String currentCategoryId;
    @JsonProperty("current_sub_category_id")
    String currentSubCategoryId;

    public List<IssueInCategory> getIssueInCategory() {
        return issueInCategory;
    }

    public void setIssueInCategory(List<IssueInCategory> issueInCategory) {
        this.issueInCategory = issueInCategory;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public String getCurrentCategoryId() {
        return currentCategoryId;
    }

    public void setCurrentCategoryId(String currentCategoryId) {
        this.currentCategoryId = currentCategoryId;
    }

    public String getCurrentSubCategoryId() {
        return currentSubCategoryId;
    }

    public void setCurrentSubCategoryId(String currentSubCategoryId) {
        this.currentSubCategoryId = currentSubCategoryId;
    }
}

/*
 * Holds a category-screen response as mapped from JSON: the category list, issues grouped per
 * sub-category under "issue_in_sub_category", and the current category and sub-category ids. It
 * has the same shape as HomePromotionIssueList except for that grouped list, and fields without a
 * JSON key stay null.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class IssueList {
    @JsonProperty("category")
    List<Category> category;
    @JsonProperty("issue_in_sub_category")
    List<IssueInSubCategory> issueInSubCategory;
    @JsonProperty("current_category_id")
    String currentCategoryId;
    @JsonProperty("current_sub_category_id")
    String currentSubCategoryId;

    /**
     * Returns the stored list itself; the setter below stores the caller's list by reference.
     */
    public List<IssueInSubCategory> getIssueInSubCategory() {
        return issueInSubCategory;
    }

    public void setIssueInSubCategory(List<IssueInSubCategory> issueInSubCategory) {
        this.issueInSubCategory = issueInSubCategory;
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

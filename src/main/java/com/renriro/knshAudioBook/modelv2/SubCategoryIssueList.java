/*
 * Holds the AudioBook issues listed under "issue_list" together with the current category and
 * sub-category ids.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SubCategoryIssueList {
    /**
     * Jackson builds each AudioBook through its no-argument constructor, so playlistId stays 0
     * there and each item list is built later on demand.
     */
    @JsonProperty("issue_list")
    List<AudioBook> issueList;
    @JsonProperty("current_category_id")
    String currentCategoryId;
    @JsonProperty("current_sub_category_id")
    String currentSubCategoryId;

    public List<AudioBook> getIssueList() {
        return issueList;
    }

    public void setIssueList(List<AudioBook> issueList) {
        this.issueList = issueList;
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

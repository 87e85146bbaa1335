/*
 * Holds a member's name, paper-account binding, subscription and three lists of item strings, as
 * mapped from JSON. Every field starts with a non-null default (empty string, empty list, a fresh
 * Subscribe, false), so getters return those when a key is absent from the JSON. An explicit JSON
 * null still replaces the default with null.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MemberPrivileges {
    @JsonProperty("name")
    String name = "";
    @JsonProperty("binding_paper_account")
    String bindingPaperAccount = "";
    /**
     * A new Subscribe per instance, so its isSubscribe starts false and showSubscribeEndDate
     * returns the raw end date, null, until data arrives.
     */
    @JsonProperty("subscribe")
    Subscribe subscribe = new Subscribe();
    /**
     * Each list is a separate ArrayList per instance; getters return that list itself, so callers
     * that modify it change this object.
     */
    @JsonProperty("purchase_item")
    List<String> purchaseItem = new ArrayList<>();
    @JsonProperty("assign_item")
    List<String> assignItem = new ArrayList<>();
    @JsonProperty("paper_subscribe_item")
    List<String> paperSubscribeItem = new ArrayList<>();
    /**
     * Accessors keep the is prefix in the getIs/setIs form.
     */
    @JsonProperty("is_binding_paper_account")
    boolean isBindingPaperAccount = false;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBindingPaperAccount() {
        return bindingPaperAccount;
    }

    public void setBindingPaperAccount(String bindingPaperAccount) {
        this.bindingPaperAccount = bindingPaperAccount;
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    public List<String> getPurchaseItem() {
        return purchaseItem;
    }

    public void setPurchaseItem(List<String> purchaseItem) {
        this.purchaseItem = purchaseItem;
    }

    public List<String> getAssignItem() {
        return assignItem;
    }

    public void setAssignItem(List<String> assignItem) {
        this.assignItem = assignItem;
    }

    public List<String> getPaperSubscribeItem() {
        return paperSubscribeItem;
    }

    public void setPaperSubscribeItem(List<String> paperSubscribeItem) {
        this.paperSubscribeItem = paperSubscribeItem;
    }

    public boolean getIsBindingPaperAccount() {
        return isBindingPaperAccount;
    }

    public void setIsBindingPaperAccount(boolean isBindingPaperAccount) {
        this.isBindingPaperAccount = isBindingPaperAccount;
    }
}

/*
 * Holds ordered issue numbers grouped by issue name, plus a list of bought item ids, and answers
 * membership checks against both.
 */
package com.renriro.knshAudioBook.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserItem {

    private HashMap<String, List<Integer>> orderList = new HashMap<>();
    private ArrayList<String> buyList = new ArrayList<>();

    public UserItem() {
    }

    public boolean containIssue(String issueName, String issueId) {

        // replaceAll treats issueName as a regular expression and strips it from issueId to leave
        // the number. For name "ABC" and id "ABC12", the remainder "12" parses to 12. If parsing
        // fails, the value stays 0, and that 0 is what gets looked up.
        String issueNameTmp = issueId.replaceAll(issueName, "");
        int issueIdInt = 0;
        try {
            issueIdInt = Integer.parseInt(issueNameTmp);
        } catch (Exception e) {
        }

        if (getOrderList() != null && orderList.containsKey(issueName)) {
            return orderList.get(issueName).contains(issueIdInt);
        }
        return false;
    }

    public void addBuyItem(String itemId) {
        // setBuyList can store null, so the list is recreated here. Duplicate ids are ignored.
        if (buyList == null)
            buyList = new ArrayList<>();

        if (buyList.contains(itemId) == false)
            buyList.add(itemId);
    }

    public boolean isBuyThisItem(String itemId) {
        if (buyList != null) {
            return buyList.contains(itemId);
        }
        return false;
    }

    public HashMap<String, List<Integer>> getOrderList() {
        return orderList;
    }

    public void setOrderList(HashMap<String, List<Integer>> orderList) {
        this.orderList = orderList;
    }


    public ArrayList<String> getBuyList() {
        return buyList;
    }

    public void setBuyList(ArrayList<String> buyList) {
        this.buyList = buyList;
    }
}

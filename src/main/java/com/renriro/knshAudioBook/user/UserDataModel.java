/*
 * Holds one user's account fields, starting as an empty guest, and is mapped to and from JSON by
 * Jackson, which skips unknown keys. The playlist map and the order list are excluded from JSON,
 * so a freshly read model has no playlist and an empty order list. Setting the email reloads the
 * playlist, and getPlaylist loads it on demand when it is still null. reset returns every field,
 * including both maps, to the guest defaults.
 */
package com.renriro.knshAudioBook.user;

import com.renriro.knshAudioBook.model.Magazine;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataModel {
    @JsonIgnore
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * loadPlaylist unboxes this, so keep it non-null. setEmail reloads with whatever value it
     * holds at that moment, so set the guest flag before the email.
     */
    private Boolean isGuest = true;
    private String email = "";
    private String name = "";
    private String pwd = "";
    private String accessToken = "";
    private String buyItem = "";
    private String knshMemberId = "";
    private String knshMemberTel = "";
    private String orderToken = "";
    /**
     * null means the playlist is not loaded. It stays null while the email is empty, because
     * loadPlaylist returns early, so getPlaylist then returns null, for example right after reset.
     */
    @JsonIgnore
    private HashMap<String, List<Magazine>> playlist = null;

    @JsonIgnore
    private HashMap<String, List<Integer>> orderList = new HashMap<>();

    /**
     * Clearing playlist makes the next getPlaylist load it again for whichever email is set next.
     */
    public void reset() {
        isGuest = true;
        email = "";
        name = "";
        pwd = "";
        accessToken = "";
        buyItem = "";
        knshMemberId = "";
        knshMemberTel = "";
        orderToken = "";
        orderList = new HashMap<>();
        playlist = null;
    }

    public void loadPlaylist() {
        if(email == null) return;
        if(email.length() == 0) return;

        // Guests all share the "Guest" key, while signed-in users are keyed by their email.
        if(isGuest) {
            playlist = loadPlaylistFromFile("Guest");
        } else {
            playlist = loadPlaylistFromFile(email);
        }
    }

    public void savePlaylist() {
        if(playlist == null) return;
        try {
            String result = mapper.writeValueAsString(playlist);
            String fileName = "";
            writeToFile(result, fileName);
        } catch(JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    private void writeToFile(String data, String fileName) {

    }

    private HashMap<String, List<Magazine>> loadPlaylistFromFile(String userid) {
        return new HashMap<String, List<Magazine>>();
    }

    public Boolean getGuest() {
        return isGuest;
    }

    public void setGuest(Boolean guest) {
        isGuest = guest;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        loadPlaylist();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBuyItem() {
        return buyItem;
    }

    public void setBuyItem(String buyItem) {
        this.buyItem = buyItem;
    }

    public String getKnshMemberId() {
        return knshMemberId;
    }

    public void setKnshMemberId(String knshMemberId) {
        this.knshMemberId = knshMemberId;
    }

    public String getKnshMemberTel() {
        return knshMemberTel;
    }

    public void setKnshMemberTel(String knshMemberTel) {
        this.knshMemberTel = knshMemberTel;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public HashMap<String, List<Magazine>> getPlaylist() {
        if(playlist == null) loadPlaylist();
        return playlist;
    }

    /**
     * Returns the held map itself, so callers change the model's order list directly.
     */
    public HashMap<String, List<Integer>> getOrderList() {
        return orderList;
    }
}

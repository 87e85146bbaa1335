package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of registering a member: the access token of the new account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterUser {

    /**
     * Null when the body has no access_token; other keys are ignored.
     */
    @JsonProperty("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}

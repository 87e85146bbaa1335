package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of changing the password; msg is shown to the user either way.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePwd {

    /**
     * A body without status reads as a failure, since the primitive stays false.
     */
    @JsonProperty("status")
    private boolean status;

    @JsonProperty("msg")
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

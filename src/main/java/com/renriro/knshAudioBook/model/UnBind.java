package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of unbinding this device from the account; msg is shown to the user either way.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnBind {

    /**
     * A missing status reads as false, since the primitive keeps its default value.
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

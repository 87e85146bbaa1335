package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of binding a paper-subscriber account; on success account is the bound account, on
 * failure msg says why.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindKnshAccount {

    /**
     * A body without status reads as false, since the primitive keeps its default; unknown keys
     * are skipped rather than failing the parse.
     */
    @JsonProperty("status")
    private boolean status;

    @JsonProperty("msg")
    private String msg;

    @JsonProperty("account")
    private String account;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccount() {
        return account;
    }
}

/*
 * Jackson maps a response's status and message keys and ignores the rest; a missing status reads
 * as false and a missing message as null.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain success flag with a message for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleStatus {
    @JsonProperty("status")
    boolean status;
    @JsonProperty("message")
    String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

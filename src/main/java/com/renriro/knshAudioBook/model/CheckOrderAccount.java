package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of checking a paper-subscriber account: the token that registration sends back as
 * "order_token".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckOrderAccount {

    /**
     * Null when the body has no order_token; other keys are ignored rather than failing the parse.
     */
    @JsonProperty("order_token")
    private String orderToken;

    public String getOrderToken() {
        return orderToken;
    }
}

/*
 * Carries one login method name, mapped to and from the JSON key "method", with plain accessors.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginMethod {
    @JsonProperty("method")
    String method;

    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
}

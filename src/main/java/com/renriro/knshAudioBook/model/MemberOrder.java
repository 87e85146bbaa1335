/*
 * JSON model of a status flag plus four integer lists under the keys "A", "B", "C" and "E", each
 * bound to the field of the same name. Unknown keys are ignored. A list whose key is absent from
 * the response stays null, and status stays false when its key is missing.
 */
package com.renriro.knshAudioBook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberOrder {

    @JsonProperty("status")
    private boolean status;

    @JsonProperty("A")
    private List<Integer> A;

    @JsonProperty("B")
    private List<Integer> B;

    @JsonProperty("C")
    private List<Integer> C;

    @JsonProperty("E")
    private List<Integer> E;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<Integer> getA() {
        return A;
    }

    public void setA(List<Integer> a) {
        A = a;
    }

    public List<Integer> getB() {
        return B;
    }

    public void setB(List<Integer> b) {
        B = b;
    }

    public List<Integer> getC() {
        return C;
    }

    public void setC(List<Integer> c) {
        C = c;
    }

    public List<Integer> getE() {
        return E;
    }

    public void setE(List<Integer> e) {
        E = e;
    }
}

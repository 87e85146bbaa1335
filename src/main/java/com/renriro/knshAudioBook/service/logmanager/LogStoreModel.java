/*
 * Wraps the pending entries under a "data" key, so the queue file holds a single JSON object.
 */
package com.renriro.knshAudioBook.service.logmanager;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LogStoreModel {
    @JsonProperty("data")
    private ArrayList<LogObject> list = new ArrayList<>();

    public ArrayList<LogObject> getList() { return list; }
    public void setList(ArrayList<LogObject> list) { this.list = list; }
}

/*
 * Plain JSON model of per-platform version details: a version string, a link and an integer
 * force-update value for each of iOS and Android. The fields are package-private, are bound
 * through their @JsonProperty keys and each have a setter and a getter.
 */
package com.renriro.knshAudioBook.modelv2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppVersion {

    /**
     * The force-update values are ints rather than booleans and are kept exactly as sent; when the
     * key is absent, Jackson leaves the field at 0.
     */
    @JsonProperty("ios_force_update")
    int iosForceUpdate;

    @JsonProperty("ios_link")
    String iosLink;

    @JsonProperty("android_version")
    String androidVersion;

    /**
     * Same int handling as the iOS value: absent in the JSON means 0 here.
     */
    @JsonProperty("android_force_update")
    int androidForceUpdate;

    @JsonProperty("android_link")
    String androidLink;

    @JsonProperty("ios_version")
    String iosVersion;

    public void setIosForceUpdate(int iosForceUpdate) {
        this.iosForceUpdate = iosForceUpdate;
    }

    public int getIosForceUpdate() {
        return iosForceUpdate;
    }

    public void setIosLink(String iosLink) {
        this.iosLink = iosLink;
    }

    public String getIosLink() {
        return iosLink;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidForceUpdate(int androidForceUpdate) {
        this.androidForceUpdate = androidForceUpdate;
    }

    public int getAndroidForceUpdate() {
        return androidForceUpdate;
    }

    public void setAndroidLink(String androidLink) {
        this.androidLink = androidLink;
    }

    public String getAndroidLink() {
        return androidLink;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

}

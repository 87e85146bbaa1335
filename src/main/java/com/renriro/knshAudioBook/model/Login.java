package com.renriro.knshAudioBook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of a member login: the access token for later requests, the member's name and the
 * paper-subscriber account bound to it (empty when none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login implements Parcelable {

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("name")
    private String name;

    @JsonProperty("knsh_account")
    private String knshAccount;

    /**
     * Jackson builds the object with this no-argument constructor, then fills the annotated
     * fields.
     */
    public Login() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Login(Parcel in) {
        accessToken = in.readString();
        name = in.readString();
        knshAccount = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order Login(Parcel) reads; a new field goes into both places at the
        // same position, or every later field is read into the wrong one.
        dest.writeString(accessToken);
        dest.writeString(name);
        dest.writeString(knshAccount);
    }

    public static final Creator<Login> CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel in) {
            return new Login(in);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }

    public String getKnshAccount() {
        return knshAccount;
    }
}

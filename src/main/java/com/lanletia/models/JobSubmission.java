package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The job submission page: url, and a token appended to it when non-empty.
 */
public class JobSubmission {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("token")
    @Expose
    private String token;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}

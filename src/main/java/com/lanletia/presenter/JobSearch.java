/*
 * One Gson-mapped job from the search reply. All six fields are strings exposed through read-only
 * getters, and postedAt stays as the raw text the server sent, so any date parsing is left to the
 * caller.
 */
package com.lanletia.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One job of the job search reply.
 */
public class JobSearch {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("posted_at")
    @Expose
    private String postedAt;
    @SerializedName("location")
    @Expose
    private String location;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getPostedAt() {
        return postedAt;
    }

    public String getLocation() {
        return location;
    }
}

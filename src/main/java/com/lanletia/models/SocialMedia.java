/*
 * One social media link read by Gson: the network's name and its url. With no setters, both values
 * come only from the reply.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One social media link of the company.
 */
public class SocialMedia {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

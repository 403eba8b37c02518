/*
 * Gson reply of the social media links call: a success flag, the list of links and an error
 * message the server may send. Absent keys leave false or null.
 */
package com.lanletia.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanletia.models.SocialMedia;

import java.util.List;

/**
 * Gson reply of the social media links call.
 */
public class SocialMediaResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("data")
    @Expose
    private List<SocialMedia> data;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    public boolean getSuccess() {
        return success;
    }

    public List<SocialMedia> getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Serializable holder for one comment's text, which Gson maps to and from the JSON key "comment".
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on a timesheet.
 */
public class Comment implements Serializable {
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

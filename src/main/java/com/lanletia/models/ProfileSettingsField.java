/*
 * Describes one extra profile field as read by Gson: its slug, label, input type and choices.
 * There are no setters.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One extra profile field of the company. type is "text", "select" or "date".
 */
public class ProfileSettingsField {
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Null when the reply has no options key, so a caller building a picker for a select field
     * must handle that case.
     */
    @SerializedName("options")
    @Expose
    private List<String> options;

    public String getSlug() {
        return slug;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public List<String> getOptions() {
        return options;
    }
}

package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Strict work week rule of a location. Only "user-defined" lets the user add days.
 */
public class StrictWorkWeek implements Serializable {
    @SerializedName("enabled")
    @Expose
    private String enabled;

    public String getEnabled() {
        return enabled;
    }
}
